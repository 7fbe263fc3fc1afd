/*
 * Pairs a cached body with the moment after which it expires.
 */
package unnamed;

public final class CacheEntry {
    public final String body;
    public final long expiresAt;

    public CacheEntry(String body, long expiresAt) {
        this.body = body;
        this.expiresAt = expiresAt;
    }
}
