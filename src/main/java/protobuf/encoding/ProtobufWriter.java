/*
 * Writes objects in the protobuf wire format to the current output. Each field key is the
 * descriptor's ProtobufTag value shifted left by three and ORed with a wire type. encodeValue
 * picks the encoding from the runtime type: strings and byte arrays are length-delimited, doubles
 * and floats are fixed-width, other numbers and booleans are varints, and collections become
 * repeated fields. Every other type goes through a registered encoder or the fallback encoder.
 * Nested messages pass through encodeLengthDelimited, which temporarily swaps the shared output
 * field and runs the object encoder twice, so that encoder must produce the same bytes both times.
 */
package protobuf.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufWriter implements T.e_2 {
    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    public static final T.c_2 KEY_FIELD;
    public static final T.c_2 VALUE_FIELD;
    public static final V.a MAP_ENTRY_ENCODER;
    public final HashMap objectEncoders;
    public OutputStream output;
    public final T.d_2 fallbackEncoder;
    public final ValueContext valueContext = new ValueContext(this);
    public final HashMap valueEncoders;

    static {
        // The key and value descriptors get tags 1 and 2. MAP_ENTRY_ENCODER is used for each
        // Map.Entry in encodeValue.
        ProtobufTag keyTag = new ProtobufTag(1);
        HashMap keyProperties = new HashMap<>();
        keyProperties.put(Protobuf.class, keyTag);
        KEY_FIELD = new T.c_2("key", Collections.unmodifiableMap(new HashMap<>(keyProperties)));
        ProtobufTag valueTag = new ProtobufTag(2);
        HashMap valueProperties = new HashMap<>();
        valueProperties.put(Protobuf.class, valueTag);
        VALUE_FIELD = new T.c_2("value", Collections.unmodifiableMap(new HashMap<>(valueProperties)));
        MAP_ENTRY_ENCODER = new V.a(1);
    }

    public ProtobufWriter(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, T.d_2 fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws EncodingException when the descriptor has no Protobuf entry.
     */
    public static int tagOf(T.c_2 field) {
        // Reads the tag from the descriptor's properties. A descriptor without a Protobuf entry
        // fails with EncodingException.
        Protobuf protobuf = (Protobuf) field.b.get(Protobuf.class);
        if (protobuf != null) {
            return ((ProtobufTag) protobuf).tag;
        }
        throw new encoding.EncodingException("Field has no @Protobuf config");
    }

    public void writeVarint32(int value) throws IOException {
        // Emits seven bits at a time, lowest first, with the high bit set on every byte except the
        // last. For example, 300 becomes 0xAC then 0x02. The shift is unsigned on 32 bits, so a
        // negative int takes five bytes.
        while ((((long) value) & -128) != 0) {
            this.output.write((value & 127) | 128);
            value >>>= 7;
        }
        this.output.write(value & 127);
    }

    public void writeVarint64(long value) throws IOException {
        // The same scheme on 64 bits, so a negative long takes ten bytes.
        while ((-128 & value) != 0) {
            this.output.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.output.write(((int) value) & 127);
    }

    // Encodes once into a counting stream to learn the length, then writes tag, length and the message.
    public void encodeLengthDelimited(T.d_2 objectEncoder, T.c_2 fieldDescriptor, Object obj, boolean z) throws IOException {
        long j;
        CountingOutputStream countingOutputStream = new CountingOutputStream();
        try {
            OutputStream outputStream = this.output;
            // Output is redirected to the counter for the measuring pass. The finally block
            // restores it even if the encoder throws.
            this.output = countingOutputStream;
            try {
                objectEncoder.a(obj, this);
            } finally {
                this.output = outputStream;
            }
            j = countingOutputStream.count;
        } catch (Throwable th) {
            try {
                countingOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        countingOutputStream.close();
        // With z set, a message that measures zero bytes is left out entirely, with no key and no
        // length.
        if (z && j == 0) {
            return;
        }
        // Wire type 2 marks a length-delimited field. The measured length follows, then the
        // second, real encoding pass.
        writeVarint32(tagOf(fieldDescriptor) << 3 | 2);
        writeVarint64(j);
        objectEncoder.a(obj, this);
    }

    public void writeIntField(T.c_2 field, int value, boolean skipDefault) throws IOException {
        // With skipDefault set, a zero, such as a false boolean, is not written at all. Otherwise
        // the field is written as a wire-type-0 varint.
        if (!skipDefault || value != 0) {
            Protobuf protobuf = (Protobuf) field.b.get(Protobuf.class);
            if (protobuf == null) {
                throw new encoding.EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufTag) protobuf).tag << 3);
            writeVarint32(value);
        }
    }

    @Override
    public T.e_2 a(T.c_2 field, long j) throws IOException {
        // A zero long is always skipped here, whatever the caller wants.
        if (j == 0) {
            return this;
        }
        Protobuf protobuf = (Protobuf) field.b.get(Protobuf.class);
        if (protobuf != null) {
            writeVarint32(((ProtobufTag) protobuf).tag << 3);
            writeVarint64(j);
            return this;
        }
        throw new encoding.EncodingException("Field has no @Protobuf config");
    }

    @Override
    public T.e_2 c(T.c_2 field, Object obj) throws IOException {
        // Top-level values always skip defaults. Elements inside collections do not.
        encodeValue(field, obj, true);
        return this;
    }

    public void encodeValue(T.c_2 field, Object obj, boolean skipDefault) throws IOException {
        if (obj != null) {
            if (obj instanceof CharSequence) {
                CharSequence charSequence = (CharSequence) obj;
                // An empty string is dropped only when skipDefault is set.
                if (skipDefault && charSequence.length() == 0) {
                    return;
                }
                writeVarint32((tagOf(field) << 3) | 2);
                // The length is the UTF-8 byte count, not the character count. For example, "é" is
                // one character but two bytes.
                byte[] bytes = charSequence.toString().getBytes(CHARSET_UTF8);
                writeVarint32(bytes.length);
                this.output.write(bytes);
            } else if (obj instanceof Collection) {
                for (Object obj2 : (Collection) obj) {
                    // Each element becomes its own field with the same tag. Elements are written
                    // with skipDefault false, so zeros and empty strings inside a list are kept.
                    encodeValue(field, obj2, false);
                }
            } else if (obj instanceof Map) {
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    // Each entry becomes a length-delimited message under the same field tag and
                    // is never skipped, even when empty.
                    encodeLengthDelimited(MAP_ENTRY_ENCODER, field, entry, false);
                }
            } else if (obj instanceof Double) {
                double doubleValue = ((Double) obj).doubleValue();
                if (!skipDefault || doubleValue != 0.0d) {
                    writeVarint32((tagOf(field) << 3) | 1);
                    // Wire type 1: eight bytes, little-endian.
                    this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
                }
            } else if (obj instanceof Float) {
                float floatValue = ((Float) obj).floatValue();
                // The float is widened to double only for the zero test. Wire type 5 then writes
                // four little-endian bytes.
                if (!skipDefault || ((double) floatValue) != 0.0d) {
                    writeVarint32((tagOf(field) << 3) | 5);
                    this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                }
            } else if (obj instanceof Number) {
                // Other Number types are widened through longValue and written as wire-type-0
                // varints. A negative value takes ten bytes.
                long longValue = ((Number) obj).longValue();
                if (!skipDefault || longValue != 0) {
                    Protobuf protobuf = (Protobuf) field.b.get(Protobuf.class);
                    if (protobuf != null) {
                        writeVarint32((((ProtobufTag) protobuf).tag << 3) | 0);
                        writeVarint64(longValue);
                        return;
                    }
                    throw new encoding.EncodingException("Field has no @Protobuf config");
                }
            } else if (obj instanceof Boolean) {
                writeIntField(field, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
            } else if (obj instanceof byte[]) {
                byte[] bArr = (byte[]) obj;
                if (!skipDefault || bArr.length != 0) {
                    writeVarint32((tagOf(field) << 3) | 2);
                    writeVarint32(bArr.length);
                    this.output.write(bArr);
                }
            } else {
                // Encoders are looked up by exact class, so a subclass does not match an encoder
                // registered for its parent. Registered object encoders are tried first, then
                // value encoders, then enums, then the fallback.
                T.d_2 objectEncoder = (T.d_2) this.objectEncoders.get(obj.getClass());
                if (objectEncoder != null) {
                    encodeLengthDelimited(objectEncoder, field, obj, skipDefault);
                    return;
                }
                T.a valueEncoderBase = (T.f_2) this.valueEncoders.get(obj.getClass());
                if (valueEncoderBase != null) {
                    ValueContext valueContext2 = this.valueContext;
                    // Resets the shared context so the value encoder can write exactly one value
                    // into this field.
                    valueContext2.hasValue = false;
                    valueContext2.field = field;
                    valueContext2.skipDefault = skipDefault;
                    valueEncoderBase.a(obj, valueContext2);
                } else if (obj instanceof v.d_2) {
                    writeIntField(field, ((v.d_2) obj).a, true);
                } else if (obj instanceof Enum) {
                    // An enum is written by its ordinal with skipping forced on, so the first
                    // constant, with ordinal 0, is never written.
                    writeIntField(field, ((Enum) obj).ordinal(), true);
                } else {
                    // Any type not handled above is written as a nested message by the fallback
                    // encoder.
                    encodeLengthDelimited(this.fallbackEncoder, field, obj, skipDefault);
                }
            }
        }
    }
}
