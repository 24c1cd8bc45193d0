// Stand-in for the event transport library: one event, its payload, time and metadata.
package s;

import java.util.Map;

public final class i_2 {
    public final byte[] payload;
    public final long time;
    public final Map<String, String> metadata;

    public i_2(byte[] payload, long time, Map<String, String> metadata) {
        this.payload = payload;
        this.time = time;
        this.metadata = metadata;
    }
}
