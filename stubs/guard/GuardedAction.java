// Stand-in for the event transport library: work that runs under the guard.
package guard;

public interface GuardedAction {
    Object call();
}
