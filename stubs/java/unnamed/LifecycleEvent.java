// Stand-in for the lifecycle library's events.
package unnamed;

public enum LifecycleEvent {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY;

    /** The state an owner is in after this event; null for ON_ANY. */
    public LifecycleState getState() {
        switch (this) {
            case ON_CREATE:
            case ON_STOP:
                return LifecycleState.CREATED;
            case ON_START:
            case ON_PAUSE:
                return LifecycleState.STARTED;
            case ON_RESUME:
                return LifecycleState.RESUMED;
            case ON_DESTROY:
                return LifecycleState.DESTROYED;
            default:
                // The lifecycle library's getTargetState throws IllegalArgumentException for
                // ON_ANY instead.
                return null;
        }
    }
}
