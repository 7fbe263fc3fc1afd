// Stand-in for the library's owner of a callback queue.
package unnamed;

public final class ChunkOwner {
    public final ChunkQueue queue = new ChunkQueue();

    public ChunkQueue getQueue() {
        return queue;
    }
}
