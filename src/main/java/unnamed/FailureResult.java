/*
 * Stores one Throwable, fixed at construction.
 */
package unnamed;

/** A caught failure held as a result value. */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
