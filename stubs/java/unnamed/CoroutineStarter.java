// Stand-in for the coroutine library's start helper: resumes the continuation with the value.
package unnamed;

import kotlin.coroutines.Continuation;

public final class CoroutineStarter {
    public static void startCoroutine(Continuation continuation, Object value) {
        continuation.resumeWith(value);
    }
}
