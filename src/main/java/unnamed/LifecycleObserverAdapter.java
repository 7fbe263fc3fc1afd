/*
 * Forwards destroy, start and stop lifecycle events to LifecycleCallbacks through annotated
 * handlers. Each handler passes the event's source Chunk, not the stored owner, so the callbacks
 * see whichever owner raised the event.
 */
package unnamed;

public final class LifecycleObserverAdapter implements LifecycleObserver {
    public final Chunk owner;
    public final LifecycleCallbacks callbacks;

    public LifecycleObserverAdapter(Chunk owner,
                                    LifecycleCallbacks callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
    }

    @OnLifecycleEvent(LifecycleEvent.ON_DESTROY)
    public void onDestroy(Chunk source) {
        callbacks.onOwnerDestroyed(source);
    }

    @OnLifecycleEvent(LifecycleEvent.ON_START)
    public void onStart(Chunk source) {
        callbacks.onOwnerStarted(source);
    }
    @OnLifecycleEvent(LifecycleEvent.ON_STOP)
    public void onStop(Chunk source) {
        callbacks.onOwnerStopped(source);
    }

}
