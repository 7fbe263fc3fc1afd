// Stand-in for the coroutine library's lock marker.
package unnamed;

public interface LockOwner {
}
