/*
 * Keeps one shared instance in a volatile static field, visible to all threads.
 */
package unnamed;

public final class ResourceManager {
    public static volatile ResourceManager instance;
}
