/*
 * Drives ProtobufWriter straight into a byte buffer and compares the output with hand-worked
 * protobuf wire bytes. Each field's tag is the field number shifted left by three, plus the wire
 * type: 0 for varint, 1 for 64-bit, 2 for length-delimited and 5 for 32-bit. The encoder maps
 * start empty, and the tests put encoders into them after the writer is built, expecting it to use
 * them. It also checks the errors for untagged fields, types without an encoder and a value
 * encoder that writes twice.
 */
package protobuf.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoding.EncodingException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The protobuf wire format, called directly. */
public class ProtobufWriterTest {
    enum Shade { NONE, RED }

    static final class Point {
        final int x;

        Point(int x) {
            this.x = x;
        }
    }

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final HashMap<Class, Object> objectEncoders = new HashMap<>();
    final HashMap<Class, Object> valueEncoders = new HashMap<>();
    final ProtobufWriter writer = new ProtobufWriter(out, objectEncoders, valueEncoders, new V.a(2));

    static T.c_2 field(int tag) {
        return new T.c_2("f" + tag, Collections.singletonMap(Protobuf.class, new ProtobufTag(tag)));
    }

    /**
     * Prints each byte as two upper-case hex digits and then resets the buffer, so each assertion
     * sees only the bytes written since the one before.
     */
    String hex() {
        StringBuilder text = new StringBuilder();
        for (byte b : out.toByteArray()) {
            text.append(String.format("%02X ", b));
        }
        out.reset();
        return text.toString().trim();
    }

    @Test
    public void scalarsAreWrittenAsVarintsFixedOrLengthDelimited() throws Exception {
        writer.c(field(1), 300).c(field(2), "hi").c(field(5), true).c(field(6), Shade.RED).a(field(7), -1L);
        // 300 is the varint AC 02 under tag 08, and "hi" is 12, length 02, then 68 69. true and
        // RED each give 01, RED by its ordinal. -1L under tag 38 takes the full ten-byte varint.
        assertEquals("08 AC 02 12 02 68 69 28 01 30 01 38 FF FF FF FF FF FF FF FF FF 01", hex());
        writer.c(field(3), 1.0d).c(field(4), 1.0f).c(field(2), new byte[]{9});
        // 1.0 as a double under tag 19 is 8 little-endian bytes ending F0 3F, and as a float under
        // tag 25 it is 00 00 80 3F. The byte array is length-delimited under 12.
        assertEquals("19 00 00 00 00 00 00 F0 3F 25 00 00 80 3F 12 01 09", hex());
        writer.c(field(1), 0).c(field(2), "").c(field(3), 0.0d).c(field(5), false).c(field(6), Shade.NONE).a(field(7), 0L);
        writer.c(field(8), null).c(field(9), new v.d_2(0));
        assertEquals("", hex());
    }

    @Test
    public void collectionsMapsAndObjectsNest() throws Exception {
        writer.c(field(1), Arrays.asList(1, 0, "a"));
        // Each list element is written under the same field. Inside a list the zero is kept (08
        // 00), and "a" is 0A 01 61.
        assertEquals("08 01 08 00 0A 01 61", hex());
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("k", 1);
        map.put("z", 0);
        writer.c(field(2), map);
        // Each map entry is a nested message with the key in field 1 and the value in field 2. The
        // entry for z has its zero value left out, so it is only 3 bytes long.
        assertEquals("12 05 0A 01 6B 10 01 12 03 0A 01 7A", hex());
        objectEncoders.put(Point.class, (T.d_2) (point, context) -> context.c(field(1), ((Point) point).x));
        writer.c(field(3), new Point(150)).c(field(4), new Point(0));
        // 150 is the varint 96 01 inside a 3-byte nested message. Point(0) encodes to nothing, and
        // the test expects no bytes at all for it.
        assertEquals("1A 03 08 96 01", hex());
        valueEncoders.put(Character.class, (T.f_2) (letter, context) -> context.b(letter + "k"));
        writer.c(field(5), 'o');
        // The value encoder turns 'o' into the string "ok", written length-delimited under tag 2A.
        assertEquals("2A 02 6F 6B", hex());
    }

    @Test
    public void missingTagsAndEncodersFail() throws Exception {
        T.c_2 untagged = new T.c_2("plain", Collections.emptyMap());
        assertEquals("Field has no @Protobuf config", assertThrows(EncodingException.class, () -> writer.c(untagged, 5)).getMessage());
        assertThrows(EncodingException.class, () -> writer.c(untagged, "x"));
        assertEquals("Couldn't find encoder for type " + Point.class.getName(),
                assertThrows(EncodingException.class, () -> writer.c(field(1), new Point(1))).getMessage());
        valueEncoders.put(Character.class, (T.f_2) (letter, context) -> context.b("a").d(true));
        assertEquals("Cannot encode a second value in the ValueEncoderContext",
                assertThrows(EncodingException.class, () -> writer.c(field(1), 'a')).getMessage());
        // Offset 1 with length 2 runs past a 2-byte array, so the write must throw
        // IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException.class, () -> new CountingOutputStream().write(new byte[2], 1, 2));
    }
}
