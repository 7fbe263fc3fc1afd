package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Texts are keys ("native.messageNNN"); the UI owns the words. format shows the UI's text for a key
 * once the UI has sent its table (the "resources" request), else the key itself.
 */
public final class MessageResources {
    public static volatile JSONObject table;

    private MessageResources() {
    }

    public static String get(String key) {
        return key;
    }

    public static String format(Context context, String key) {
        JSONObject texts = table;
        return texts != null ? texts.optString(key, key) : key;
    }
}
