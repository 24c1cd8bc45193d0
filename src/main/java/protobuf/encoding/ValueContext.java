package protobuf.encoding;

import java.io.IOException;

/**
 * Lets a value encoder write one value into the field set by ProtobufWriter.encodeValue, which
 * clears hasValue before each call. A second write throws EncodingException.
 */
public final class ValueContext implements T.g {
    public T.c_2 field;
    public boolean hasValue = false;
    public boolean skipDefault = false;
    public final ProtobufWriter writer;

    public ValueContext(ProtobufWriter writer) {
        this.writer = writer;
    }

    @Override
    public T.g b(String value) throws IOException {
        if (!this.hasValue) {
            this.hasValue = true;
            this.writer.encodeValue(this.field, value, this.skipDefault);
            return this;
        }
        throw new encoding.EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    public T.g d(boolean value) throws IOException {
        if (!this.hasValue) {
            this.hasValue = true;
            this.writer.writeIntField(this.field, value ? 1 : 0, this.skipDefault);
            return this;
        }
        throw new encoding.EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
}
