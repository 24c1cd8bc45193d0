// Stand-in for the event transport library: turns the dropped-event rows into client metrics.
package lambdas;

import android.database.Cursor;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import metrics.ClientMetrics;
import metrics.ClientMetricsBuilder;
import store.EventStore;

public final class StoreCallback {
    public final EventStore store;
    public final HashMap bySource;
    public final ClientMetricsBuilder builder;
    public final int kind;

    public StoreCallback(EventStore store, HashMap bySource, ClientMetricsBuilder builder, int kind) {
        this.store = store;
        this.bySource = bySource;
        this.builder = builder;
        this.kind = kind;
    }

    /** Groups the rows (log_source, reason, events_dropped_count) by log source. */
    public ClientMetrics apply(Cursor cursor) {
        long total = 0;
        while (cursor.moveToNext()) {
            Map reasons = (Map) bySource.computeIfAbsent(cursor.getString(0), source -> new TreeMap());
            reasons.merge(cursor.getInt(1), cursor.getLong(2), (a, b) -> (Long) a + (Long) b);
            total += cursor.getLong(2);
        }
        for (Object entry : bySource.entrySet()) {
            Map.Entry source = (Map.Entry) entry;
            builder.entries.add(new AbstractMap.SimpleEntry(source.getKey(), source.getValue()));
        }
        try (Cursor state = store.getDatabase().rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state", new String[0])) {
            long start = state.moveToNext() ? state.getLong(0) : 0;
            builder.window = new long[]{start, store.clock.getTime()};
        }
        builder.totals = total;
        return builder.build();
    }
}
