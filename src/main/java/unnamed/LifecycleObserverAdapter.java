package unnamed;

public final class LifecycleObserverAdapter implements j80 {
    public final Chunk owner;
    public final LifecycleCallbacks callbacks;

    public LifecycleObserverAdapter(Chunk owner,
                                    LifecycleCallbacks callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
    }

    /**
     * Each annotated method forwards one lifecycle event, passing on the source that emitted it
     * rather than the stored owner.
     */
    @ue0(LifecycleEvent.ON_DESTROY)
    public void onDestroy(Chunk source) {
        callbacks.onOwnerDestroyed(source);
    }

    @ue0(LifecycleEvent.ON_START)
    public void onStart(Chunk source) {
        callbacks.onOwnerStarted(source);
    }
    @ue0(LifecycleEvent.ON_STOP)
    public void onStop(Chunk source) {
        callbacks.onOwnerStopped(source);
    }

}
