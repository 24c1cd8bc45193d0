// Stand-in for the encoders library: how a JsonEncoder encodes.
package json;

import java.util.Map;

public final class JsonEncoderConfig {
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final T.d_2 fallbackEncoder;
    public final boolean ignoreNulls;

    public JsonEncoderConfig(Map objectEncoders, Map valueEncoders, T.d_2 fallbackEncoder, boolean ignoreNulls) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }
}
