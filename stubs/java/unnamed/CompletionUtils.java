// Stand-in for the coroutine library's call of an undelivered-element handler.
package unnamed;

import kotlin.jvm.functions.Function1;

public final class CompletionUtils {
    public static void callHandler(Function1 handler, Object value, Object context) {
        handler.invoke(value);
    }
}
