// Stand-in for the event transport library: metrics on dropped events. window is {start, end}
// in ms, entries one (log source, {reason: count}) pair each, totals the events dropped.
package metrics;

import java.util.List;

public final class ClientMetrics {
    public static final int version = 1;
    public final long[] window;
    public final List entries;
    public final Long totals;
    public final String namespace;

    public ClientMetrics(long[] window, List entries, Long totals, String namespace) {
        this.window = window;
        this.entries = entries;
        this.totals = totals;
        this.namespace = namespace;
    }
}
