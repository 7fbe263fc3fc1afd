// Stand-in for the lifecycle library's states, in lifecycle order.
package unnamed;

public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
