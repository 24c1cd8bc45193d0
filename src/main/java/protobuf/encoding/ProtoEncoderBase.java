/*
 * An abstract base that holds one shared static object built with the argument 2.
 */
package protobuf.encoding;

public abstract class ProtoEncoderBase implements U.a {
    public static final V.a intEncodingConfig = new V.a(2);
}
