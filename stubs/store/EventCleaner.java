// Stand-in for the event transport library: a store that drops expired events.
package store;

public interface EventCleaner {
}
