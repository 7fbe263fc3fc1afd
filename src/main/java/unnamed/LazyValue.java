/*
 * getValue runs the initializer once under the object's lock, then drops it so it can be
 * collected. Later calls return the stored value, even if it is null.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** Computes its value once, on first use, from the given function. */
public final class LazyValue {
    public Function0 initializer;
    public Object value;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
