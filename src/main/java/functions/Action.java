package functions;

/**
 * A deferred piece of work; billing actions return Marker.UNIT.
 */
public interface Action {
    Object execute();
}
