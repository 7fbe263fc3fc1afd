package unnamed;

public abstract class ValueUnwrapper {
    public static final Object unwrap(Object obj) {
        // Wrapped failures are boxed through ResultBox.failure; anything else is returned as is.
        return obj instanceof ValueWrapper ? ResultBox.failure(((ValueWrapper) obj).value) : obj;
    }
}
