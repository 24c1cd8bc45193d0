// Stand-in for the encoders library: writes values as JSON. Strings, numbers, booleans, maps and
// collections are written as they are; other objects through their object encoder (as a JSON
// object of its fields) or value encoder, else the fallback encoder.
package json;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public final class JsonEncoder implements T.e_2, T.g {
    public final Writer writer;
    private final JsonWriter json;
    private final Map objectEncoders;
    private final Map valueEncoders;
    private final T.d_2 fallbackEncoder;
    private final boolean ignoreNulls;

    public JsonEncoder(Writer writer, Map objectEncoders, Map valueEncoders, T.d_2 fallbackEncoder, boolean ignoreNulls) {
        this.writer = writer;
        this.json = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    public JsonEncoder encode(Object value) throws IOException {
        if (value == null) {
            json.nullValue();
        } else if (value instanceof CharSequence) {
            json.value(value.toString());
        } else if (value instanceof Boolean) {
            json.value((Boolean) value);
        } else if (value instanceof Number) {
            json.value((Number) value);
        } else if (value instanceof Map) {
            json.beginObject();
            for (Object entry : ((Map) value).entrySet()) {
                // Any key becomes text here; the library's encoder takes only String map keys and
                // throws EncodingException for others.
                json.name(String.valueOf(((Map.Entry) entry).getKey()));
                encode(((Map.Entry) entry).getValue());
            }
            json.endObject();
        } else if (value instanceof Collection) {
            json.beginArray();
            for (Object item : (Collection) value) {
                encode(item);
            }
            json.endArray();
        } else if (valueEncoders.containsKey(value.getClass())) {
            ((T.a) valueEncoders.get(value.getClass())).a(value, this);
        } else {
            // Arrays reach this branch, so a byte[] goes to the fallback encoder; the library's
            // encoder writes it as a Base64 string.
            T.d_2 encoder = (T.d_2) objectEncoders.get(value.getClass());
            json.beginObject();
            (encoder != null ? encoder : fallbackEncoder).a(value, this);
            json.endObject();
        }
        return this;
    }

    /** Ends the document. */
    public void finish() throws IOException {
        json.flush();
    }

    @Override
    public T.e_2 a(T.c_2 field, long value) throws IOException {
        json.name(field.a).value(value);
        return this;
    }

    @Override
    public T.e_2 c(T.c_2 field, Object value) throws IOException {
        if (value != null || !ignoreNulls) {
            json.name(field.a);
            encode(value);
        }
        return this;
    }

    @Override
    public T.g b(String value) throws IOException {
        json.value(value);
        return this;
    }

    @Override
    public T.g d(boolean value) throws IOException {
        json.value(value);
        return this;
    }
}
