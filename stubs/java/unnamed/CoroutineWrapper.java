// Stand-in for the coroutine library's wrapper of a failure raised while dispatching.
package unnamed;

public final class CoroutineWrapper extends RuntimeException {
    public final Throwable exception;

    public CoroutineWrapper(Throwable exception) {
        super(exception);
        this.exception = exception;
    }
}
