/*
 * Creates the coroutine body from a SuspendBlock in the constructor, with this object as both
 * receiver and completion. run starts it through the intercepted continuation. If starting throws,
 * the cause, unwrapped from a CoroutineWrapper, first completes this coroutine as a failure and is
 * then rethrown to the caller of run.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class LaunchedCoroutine extends AbstractCoroutine {
    public final Continuation coroutine;

    public LaunchedCoroutine(CoroutineContext parentContext, SuspendBlock block) {
        super(parentContext, false);
        // The block must be a CoroutineFactory; any other SuspendBlock fails here with
        // ClassCastException.
        CoroutineFactory coroutineFactory = (CoroutineFactory) block;
        this.coroutine = coroutineFactory.createCoroutine(this, this);
    }

    @Override
    public final void run() {
        Continuation actualCoroutine = this.coroutine;
        try {
            Continuation intercepted = CoroutineIntrinsics.intercepted(actualCoroutine);
            CoroutineStarter.startCoroutine(intercepted, kotlin.Unit.INSTANCE);
        } catch (Throwable t) {
            Throwable cause = t;
            if (cause instanceof CoroutineWrapper) {
                cause = ((CoroutineWrapper) cause).exception;
            }
            Object failure = ResultBox.failure(cause);
            resumeWith(failure);
            throw rethrow(cause);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
