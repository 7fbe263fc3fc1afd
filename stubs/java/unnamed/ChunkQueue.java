// Stand-in for the library's callback queue: enqueue only queues, nothing runs here.
package unnamed;

import java.util.ArrayDeque;

public final class ChunkQueue {
    public final ArrayDeque pending = new ArrayDeque();

    public void enqueue(ChunkCallback callback) {
        pending.add(callback);
    }
}
