// Stand-in for the library's immediate future: kind 0 holds a value, kind 1 a failure.
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class PendingFuture implements Future {
    public final int kind;
    public final Object value;

    public PendingFuture(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() throws ExecutionException {
        if (kind == 1) throw new ExecutionException((Throwable) value);
        return value;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        // The library's immediate future rejects a null unit with NullPointerException; this stub
        // ignores unit.
        return get();
    }
}
