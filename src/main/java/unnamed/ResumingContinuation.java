/*
 * Continuation for a suspending call into SuspendStateMachine: on resume it stores the result and
 * re-enters the machine's advance method with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumingContinuation extends ContinuationImpl {
    public CoroutineDelegate context;
    public Object result;
    public int state;

    public final SuspendStateMachine stateMachine;

    public ResumingContinuation(SuspendStateMachine stateMachine, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.stateMachine = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of state as a flag before advance is re-entered.
        this.state |= 0x80000000;
        return this.stateMachine.advance(null, this);
    }
}
