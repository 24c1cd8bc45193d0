// Stand-in for the event transport library's upload host (not rebuilt): what an upload attempt works
// with; upload keeps each request, for the caller to read.
package scheduling;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import guard.Guard;
import store.EventCleaner;
import store.MetricsSource;
import transport.TransportContext;

public class Uploader {
    public final Context context;
    public final Guard guard;
    public final EventCleaner eventCleaner;
    public final MetricsSource metricsStore;
    public final WorkScheduler scheduler;
    /** One {TransportContext, Integer attempt} per upload. */
    public final List<Object[]> uploads = new ArrayList<>();

    public Uploader(Context context, Guard guard, EventCleaner eventCleaner, MetricsSource metricsStore, WorkScheduler scheduler) {
        this.context = context;
        this.guard = guard;
        this.eventCleaner = eventCleaner;
        this.metricsStore = metricsStore;
        this.scheduler = scheduler;
    }

    public void upload(TransportContext context, int attempt) {
        // Only records it; the library's uploader sends the context's events to its backend.
        uploads.add(new Object[]{context, attempt});
    }
}
