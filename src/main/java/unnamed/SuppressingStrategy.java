package unnamed;

/**
 * Attaches an exception to its cause as a suppressed exception.
 */
public class SuppressingStrategy extends AbstractSuppressor {
    @Override
    public void addSuppressedException(Throwable cause, Throwable exception) {
        // Null arguments fail here with their parameter name, before cause is changed.
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
