package unnamed;

public abstract class ValueUnwrapper {
    public static final Object unwrap(Object obj) {
        // Wrapped values are rebuilt through ResultBox.of; anything else is returned as is.
        return obj instanceof ValueWrapper ? ResultBox.of(((ValueWrapper) obj).value) : obj;
    }
}
