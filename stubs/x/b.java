// Stand-in for the event transport library: the scheduler that stores events and has them uploaded.
package x;

import java.util.logging.Logger;

import guard.Guard;
import scheduling.WorkScheduler;

public final class b {
    public static final Logger f = Logger.getLogger("DefaultScheduler");
    public final Registry c;
    public final WorkScheduler d;
    public final Guard e;

    public b(Registry backends, WorkScheduler scheduler, Guard guard) {
        this.c = backends;
        this.d = scheduler;
        this.e = guard;
    }
}
