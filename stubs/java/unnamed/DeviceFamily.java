// Stand-in for the camera library's device-family checks; the families of models start empty.
package unnamed;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeviceFamily {
    // Lower-case model to "tablet", "foldable", "wearable" or "tv".
    public static final Map families = new HashMap();

    public static boolean isTablet() {
        return is("tablet");
    }

    public static boolean isFoldable() {
        return is("foldable");
    }

    public static boolean isWearable() {
        return is("wearable");
    }

    public static boolean isTv() {
        return is("tv");
    }

    private static boolean is(String family) {
        return family.equals(families.get(Build.MODEL.toLowerCase(Locale.ROOT)));
    }
}
