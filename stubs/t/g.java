// Stand-in for the event transport library: a backend that events are sent to.
package t;

public interface g {
}
