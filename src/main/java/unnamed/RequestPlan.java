/*
 * Pairs a raw list of URLs with their RequestOptions; both are fixed at construction.
 */
package unnamed;

import java.util.ArrayList;

public final class RequestPlan {
    public final ArrayList urls;
    public final RequestOptions options;

    public RequestPlan(ArrayList urls, RequestOptions options) {
        this.urls = urls;
        this.options = options;
    }
}
