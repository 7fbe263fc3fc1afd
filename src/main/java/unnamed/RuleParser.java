/*
 * Collects site addresses from a JSON array, keeping only absolute http(s) entries.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuleParser {
    private RuleParser() {
    }

    /** The first limit http(s) site addresses listed under key; a missing key gives none. */
    public static List parse(JSONObject json, String key, int limit) throws JSONException {
        ArrayList result = new ArrayList();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length() && result.size() < limit; i++) {
            String site = array.getString(i);
            Uri uri = Uri.parse(site);
            // Scheme matching is case-sensitive and a host is required, so "example.org" is
            // skipped; kept entries stay exactly as written.
            if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null) {
                result.add(site);
            }
        }
        return result;
    }
}
