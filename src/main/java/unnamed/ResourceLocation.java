/*
 * Immutable wrapper around a URL string; toUrl returns it unchanged.
 */
package unnamed;

public final class ResourceLocation {
    public final String url;

    public ResourceLocation(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
