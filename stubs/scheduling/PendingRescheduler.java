// Stand-in for the event transport library: reschedules the contexts with pending events.
package scheduling;

import store.EventStore;

public final class PendingRescheduler {
    public final EventStore store;
    public final WorkScheduler scheduler;
    public final EventStore queue;

    public PendingRescheduler(EventStore store, WorkScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
        this.queue = store;
    }
}
