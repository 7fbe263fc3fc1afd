// Stand-in for the lifecycle library's observer marker.
package unnamed;

public interface LifecycleObserver {
}
