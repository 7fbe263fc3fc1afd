// Stand-in for the coroutine library's bounded channel of camera ids.
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

public final class ProbeSink implements SendChannel {
    public final ArrayBlockingQueue queue;

    public ProbeSink(int capacity) {
        this.queue = new ArrayBlockingQueue(capacity);
    }

    @Override
    public Object offer(Object value) {
        return queue.offer(value) ? kotlin.Unit.INSTANCE : new SuspendMarker();
    }

    @Override
    public void send(Object value) throws InterruptedException {
        queue.put(value);
    }
}
