// Stand-in for the coroutine library's "no value" sentinel.
package unnamed;

public final class DeferredDefaults {
    public static final Object EMPTY = new RequestStateType("EMPTY", 2);
}
