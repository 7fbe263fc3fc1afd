/*
 * Bridges Camera2 capture request keys and capture options. createOption stores a key as the
 * option token under an id built from the key name, and getRequestValues reverses that, collecting
 * the values of options whose token is such a key.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.LinkedHashMap;
import java.util.Set;

public abstract class CaptureOptions {
    public static final CaptureOption createOption(CaptureRequest.Key key) {
        String id = "camera2.captureRequest.option." + key.getName();
        return new CaptureOption(id, Object.class, key);
    }

    public static final LinkedHashMap getRequestValues(CaptureConfig captureConfig) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (CaptureOption captureOption : (Set<CaptureOption>) captureConfig.getOptions()) {
            Object obj = captureOption.token;
            CaptureRequest.Key key = obj instanceof CaptureRequest.Key ? (CaptureRequest.Key) obj : null;
            if (key != null) {
                Object value = captureConfig.getValue(captureOption);
                // Null values are dropped, so the map holds only keys with a set value, in the
                // order the options iterate.
                if (value != null) {
                    linkedHashMap.put(key, value);
                }
            }
        }
        return linkedHashMap;
    }
}
