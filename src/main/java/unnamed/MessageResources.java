/*
 * Keeps the UI-supplied text table in memory and in shared preferences, and looks up display text
 * by key, falling back to the key itself.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Texts are keys ("native.messageNNN"); the UI owns the words. format shows the UI's text for a key
 * once the UI has sent its table (the "resources" request), else the key itself. The last table is
 * kept in the app's preferences, so a service started without the UI shows it too.
 */
public final class MessageResources {
    /**
     * volatile so a table kept on one thread is seen by format on another.
     */
    public static volatile JSONObject table;

    private MessageResources() {
    }

    public static String get(String key) {
        // Returns the key unchanged; words are looked up later through format.
        return key;
    }

    public static void keep(Context context, JSONObject texts) {
        table = texts;
        // apply writes asynchronously, but the in-memory table is already set, so format sees it
        // at once.
        context.getSharedPreferences("resources", 0).edit().putString("table", texts.toString()).apply();
    }

    public static String format(Context context, String key) {
        JSONObject texts = table;
        if (texts == null) {
            try {
                String kept = context.getSharedPreferences("resources", 0).getString("table", null);
                // Loaded lazily and cached; when nothing is stored, table stays null and each
                // later call reads the preferences again.
                texts = table = kept != null ? new JSONObject(kept) : null;
            } catch (JSONException unreadable) {
                // An unreadable table shows the keys
            }
        }
        // optString falls back to the key when the table lacks that entry.
        return texts != null ? texts.optString(key, key) : key;
    }
}
