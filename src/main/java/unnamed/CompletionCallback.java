/*
 * Wraps a Kotlin two-argument function as a BiConsumer, passing result and error through unchanged
 * and in that order.
 */
package unnamed;

import java.util.function.BiConsumer;

import kotlin.jvm.functions.Function2;

/** Adapts a (result, error) function to CompletableFuture.whenComplete. */
public final class CompletionCallback implements BiConsumer {
    public final Function2 target;
    public final int kind;

    public CompletionCallback(Function2 target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object result, Object error) {
        // The function's return value is discarded.
        target.invoke(result, error);
    }
}
