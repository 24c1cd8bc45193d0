// Stand-in for the event transport library: stores one event and schedules its first upload attempt.
package x;

import guard.GuardedAction;
import store.EventStore;
import transport.TransportContext;

public final class a implements GuardedAction {
    public final b scheduler;
    public final TransportContext context;
    public final s.i_2 event;
    public final int kind;

    public a(b scheduler, TransportContext context, s.i_2 event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object call() {
        ((EventStore) scheduler.e).persist(context, event);
        scheduler.d.schedule(context, 1, false);
        return null;
    }
}
