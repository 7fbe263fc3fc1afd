package unnamed;

/** Computes its value once, on first use, from the given function. */
public final class LazyValue {
    public rz initializer;
    public Object value;

    public LazyValue(rz initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.a();
            initializer = null;
        }
        return value;
    }
}
