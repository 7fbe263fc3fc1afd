// Stand-in for a suspend function's body: advances its state machine, reading k.state and k.result.
package unnamed;

public interface SuspendStateMachine {
    Object advance(Object in, ResumingContinuation k);
}
