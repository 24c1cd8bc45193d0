/*
 * Lists three integer encoding modes. Only DEFAULT is referenced, by ProtobufTag.
 */
package protobuf.encoding;

public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
