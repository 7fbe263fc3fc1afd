// Stand-in for the coroutine library's mutex: lock returns COROUTINE_SUSPENDED when it has to wait.
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendMutex extends SuspendLock {
    Object lock(Continuation continuation);
}
