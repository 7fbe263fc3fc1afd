/*
 * A LinkedHashMap keeps the entries in insertion order; the class adds no locking of its own.
 */
package unnamed;

import java.util.LinkedHashMap;

/** Cooldown entries by key; callers synchronize on the cache. */
public final class TimedCache {
    public final LinkedHashMap entries = new LinkedHashMap();

    public TimedCache(int unused) {
    }
}
