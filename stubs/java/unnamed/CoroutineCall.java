// Stand-in for the coroutine library's blocking send block.
package unnamed;

import kotlin.jvm.functions.Function0;

public final class CoroutineCall implements Function0 {
    public final SendChannel handler;
    public final Object value;

    public CoroutineCall(SendChannel handler, Object value, Object continuation, int kind) {
        this.handler = handler;
        this.value = value;
    }

    // Sends the value, waiting; an interrupt ends the wait and becomes the result.
    @Override
    public Object invoke() {
        try {
            handler.send(value);
            return new CallResult(kotlin.Unit.INSTANCE);
        } catch (InterruptedException e) {
            return new CallResult(e);
        }
    }
}
