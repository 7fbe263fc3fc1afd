// Stand-in for the coroutine library's run-blocking: runs the call on this thread.
package unnamed;

public final class Async {
    public static Object block(DefaultContext context, CoroutineCall call) {
        // The context argument is ignored, unlike runBlocking, which runs the block in that
        // context on an event loop.
        return call.invoke();
    }
}
