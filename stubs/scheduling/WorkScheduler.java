// Stand-in for the event transport library's job scheduling host (not rebuilt): keeps each request, for
// the caller to read.
package scheduling;

import java.util.ArrayList;
import java.util.List;

import transport.TransportContext;

public class WorkScheduler {
    /** One {TransportContext, Integer attempt, Boolean force} per request. */
    public final List<Object[]> scheduled = new ArrayList<>();

    public void schedule(TransportContext context, int attempt, boolean force) {
        // Only records; the library's scheduler books a job or alarm.
        scheduled.add(new Object[]{context, attempt, force});
    }
}
