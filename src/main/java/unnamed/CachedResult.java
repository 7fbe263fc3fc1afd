/*
 * Carries a JSON text and a retry-after value, both fixed at construction.
 */
package unnamed;

public final class CachedResult {
    public final String json;
    public final int retryAfter;

    public CachedResult(String json, int retryAfter) {
        this.json = json;
        this.retryAfter = retryAfter;
    }
}
