// Stand-in for the event transport library: the guard could not be taken.
package guard;

public final class GuardException extends RuntimeException {
    public GuardException(String message, Throwable cause) {
        super(message, cause);
    }
}
