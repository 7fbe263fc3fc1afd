package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumingContinuation extends ContinuationImpl {
    public CoroutineDelegate context;
    public Object result;
    public int state;

    public final SuspendStateMachine unOwner;

    public ResumingContinuation(SuspendStateMachine stateMachine, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.unOwner = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this continuation as resumed before advance reads state.
        this.state |= 0x80000000;
        return this.unOwner.advance(null, this);
    }
}
