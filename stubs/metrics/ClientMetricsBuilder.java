// Stand-in for the event transport library: builds ClientMetrics.
package metrics;

import java.util.List;

public final class ClientMetricsBuilder {
    public long[] window;
    public List entries;
    public Long totals;
    public String namespace;

    public ClientMetrics build() {
        return new ClientMetrics(window, entries, totals, namespace);
    }
}
