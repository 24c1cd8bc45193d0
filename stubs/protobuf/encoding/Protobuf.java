// Stand-in for the encoders library: the protobuf field annotation (callers read ProtobufTag.tag).
package protobuf.encoding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares no tag, unlike the library's annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Protobuf {
}
