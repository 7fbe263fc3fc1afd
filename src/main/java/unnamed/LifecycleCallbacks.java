/*
 * Receives start, stop and destroy events from an owning Chunk.
 */
package unnamed;

// The component that reacts to its lifecycle owner.
public interface LifecycleCallbacks {
    void onOwnerDestroyed(Chunk owner);

    void onOwnerStarted(Chunk owner);

    void onOwnerStopped(Chunk owner);
}
