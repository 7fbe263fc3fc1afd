// Stand-in for the resources library's process-wide colour-state-list cache.
package unnamed;

import java.util.WeakHashMap;

public final class ResourcesCache {
    public static final Object lock = new Object();
    public static final WeakHashMap cache = new WeakHashMap();
    public static final ThreadLocal typedValueHolder = new ThreadLocal();
}
