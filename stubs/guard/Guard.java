// Stand-in for the event transport library: a store whose work runs guarded.
package guard;

public interface Guard {
}
