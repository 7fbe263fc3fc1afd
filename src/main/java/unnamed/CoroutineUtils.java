package unnamed;

// Hands a value to a handler; when the handler answers with a suspend marker, the call is run blocking instead.
public abstract class CoroutineUtils {
    public static final Object awaitResult(SendChannel handler, Object context) {
        Object result = handler.offer(context);
        // Only a suspend marker triggers the blocking call, whose value is returned. Any other
        // answer yields UnitValue.
        if (result instanceof SuspendMarker) {
            CoroutineCall call = new CoroutineCall(handler, context, null, 4);
            Object signal = Async.block(DefaultContext.INSTANCE, call);
            return ((CallResult) signal).value;
        }
        return kotlin.Unit.INSTANCE;
    }
}
