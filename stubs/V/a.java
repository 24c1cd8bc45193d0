// Stand-in for the encoders library for protobuf: kind 1 writes a map entry (key at field 1,
// value at field 2); kind 2 is the fallback for a type without an encoder, and fails.
package V;

import java.io.IOException;
import java.util.Map;

import encoding.EncodingException;
import protobuf.encoding.ProtobufWriter;

public final class a implements T.d_2 {
    public final int kind;

    public a(int kind) {
        this.kind = kind;
    }

    @Override
    public void a(Object obj, T.e_2 context) throws IOException {
        if (kind == 1) {
            Map.Entry entry = (Map.Entry) obj;
            context.c(ProtobufWriter.KEY_FIELD, entry.getKey());
            context.c(ProtobufWriter.VALUE_FIELD, entry.getValue());
            return;
        }
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getName());
    }
}
