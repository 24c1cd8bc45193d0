// Stand-in for the encoders library: a value could not be encoded.
package encoding;

public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
