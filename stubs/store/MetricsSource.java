// Stand-in for the event transport library: a store that counts dropped events.
package store;

public interface MetricsSource {
}
