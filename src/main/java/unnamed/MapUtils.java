/*
 * Converts org.json values into plain insertion-ordered maps and lists, and reads a JSON object
 * from an AtomicFile into that form. readJson parses the file text and hands the object to
 * fromJson, which recurses through nested objects and arrays.
 */
package unnamed;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MapUtils {
    private MapUtils() {
    }

    /** An insertion-ordered map of the pairs; a later pair with the same key wins. */
    public static Map mapOf(MapEntry... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (MapEntry pair : pairs) {
            // A repeated key keeps its first position in the LinkedHashMap but takes the later
            // value: (a,1) then (a,2) give {a=2}.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /**
     * Turns a JSON value into the maps and lists the UI channel carries. JSON null becomes null;
     * other values are returned as they are.
     */
    public static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            LinkedHashMap map = new LinkedHashMap();
            // Keys follow the JSONObject's own iteration order, and each value is converted
            // recursively.
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, fromJson(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // The list is pre-sized to the array length; nested arrays become nested lists through
            // the recursive call.
            ArrayList list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is mapped here; strings,
        // numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** The JSON object saved in the file, as a map; null when there is no such file. */
    public static Object readJson(File file) throws Exception {
        try {
            // Only a missing file maps to null; text that is not a JSON object throws, and the
            // exception reaches the caller.
            return fromJson(new JSONObject(new String(new AtomicFile(file).readFully(), TextCharsets.DEFAULT)));
        } catch (FileNotFoundException missing) {
            return null;
        }
    }
}
