// Stand-in for the coroutine library's create-coroutine entry of a suspend lambda.
package unnamed;

import kotlin.coroutines.Continuation;

public interface CoroutineFactory {
    Continuation createCoroutine(Object receiver, Continuation completion);
}
