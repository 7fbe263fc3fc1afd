/*
 * Exposes locking a SuspendMutex as a two-argument Kotlin function reference that takes the mutex
 * and a continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MutexLockFunction extends FunctionReferenceImpl implements Function2 {
    public static final MutexLockFunction LOCK_WITHOUT_OWNER = new MutexLockFunction(2, MutexSupport.class, "lockWithoutOwner", "lockWithoutOwner(Lkotlinx/coroutines/sync/Mutex;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 1);

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object lock = ((SuspendMutex) obj).lock((Continuation) obj2);
        // The suspended marker is passed through so that the caller suspends; any other result of
        // lock is reported as Unit.
        return lock == CoroutineSingletons.COROUTINE_SUSPENDED ? lock : kotlin.Unit.INSTANCE;
    }

    public MutexLockFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
