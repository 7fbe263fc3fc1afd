// Stand-in for the coroutine library's context slot of a continuation.
package unnamed;

public final class CoroutineDelegate {
}
