/*
 * Turns one or two resources into a RequestPlan. Its url list holds the primary url first, then
 * the fallback url if there is one, and the plan uses the primary resource's options.
 */
package unnamed;

import java.util.ArrayList;

// Builds request plans from a primary url and an optional fallback url.
public abstract class RequestBuilder {
    public static final RequestPlan createChain(String primaryUrl, String fallbackUrl, RequestOptions options) {
        ArrayList urlList = ListFactory.mutableListOf(new String[]{primaryUrl});
        // A null fallback leaves a list with the primary url alone.
        if (fallbackUrl != null) {
            urlList.add(fallbackUrl);
        }
        return new RequestPlan(urlList, options);
    }

    public static final RequestPlan createFromPair(Resource primary, Resource secondary) {
        String fallbackUrl = null;
        if (secondary != null) {
            fallbackUrl = secondary.location.toUrl();
        }
        RequestState state = (RequestState) primary.state;
        RequestOptions options = state.options;
        String url = primary.location.toUrl();
        return createChain(url, fallbackUrl, options);
    }
}
