// Stand-in for the coroutine library's empty context.
package unnamed;

public final class DefaultContext {
    public static final DefaultContext INSTANCE = new DefaultContext();
}
