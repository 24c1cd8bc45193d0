// Stand-in for the event transport library: the backend that uploads batches as JSON.
package backend;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import json.JsonEncoderConfig;
import util.Holder;

public final class CctBackend implements t.g {
    public final int readTimeout;
    public final Holder encoder;

    public CctBackend(int readTimeout, JsonEncoderConfig config) {
        this.readTimeout = readTimeout;
        this.encoder = new Holder(config);
    }

    /** The event with the device's model and SDK level added to its metadata. */
    public s.i_2 a(s.i_2 event) {
        // Adds only two fields; the library's backend adds more device, locale and network fields.
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("model", Build.MODEL);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        return new s.i_2(event.payload, event.time, metadata);
    }
}
