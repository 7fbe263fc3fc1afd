/*
 * Offers a volatile slot for the executor, while get() asks SingletonAccessors instead of reading
 * instance.
 */
package unnamed;

// Holds the lazily created main-thread executor (see SingletonAccessors.getMainExecutor).
public final class ExecutorHolder {
    public static volatile MainThreadExecutor instance;

    public Object get() {
        return SingletonAccessors.getMainExecutor();
    }
}
