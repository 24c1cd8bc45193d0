/*
 * A hand-built instance of the Protobuf annotation that carries only a field tag, with the integer
 * encoding fixed to DEFAULT. ProtobufWriter stores these in field descriptors under Protobuf.class
 * and reads the tag back when writing keys.
 */
package protobuf.encoding;

public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    public Class annotationType() {
        return Protobuf.class;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Protobuf)) {
            return false;
        }
        ProtobufTag that = (ProtobufTag) ((Protobuf) other);
        return this.tag == that.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    public int hashCode() {
        // Mixes the tag with DEFAULT's hash using fixed constants, so equal tags give equal
        // hashes.
        return (this.tag ^ 14552422) + ((IntEncoding.DEFAULT.hashCode() ^ 2041407134) * 1);
    }

    public String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(" + "tag=" + this.tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
