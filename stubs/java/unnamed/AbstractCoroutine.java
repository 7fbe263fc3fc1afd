// Stand-in for the coroutine library's coroutine base: a continuation that keeps the result it finishes with.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class AbstractCoroutine implements Continuation {
    public final CoroutineContext parent;
    public boolean active;
    public Object result;

    public AbstractCoroutine(CoroutineContext parent, boolean active) {
        this.parent = parent;
        this.active = active;
    }

    // The start hook.
    public void run() {
    }

    @Override
    public CoroutineContext getContext() {
        // The parent context is ignored here, unlike kotlinx.coroutines, whose AbstractCoroutine
        // context is the parent context plus the coroutine itself.
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        this.result = result;
        this.active = false;
    }
}
