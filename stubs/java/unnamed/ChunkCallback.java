// Stand-in for the library's queued callback of a ChunkOwner.
package unnamed;

public final class ChunkCallback {
    public final int kind;
    public final ChunkOwner owner;

    public ChunkCallback(int kind, ChunkOwner owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
