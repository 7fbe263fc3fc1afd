// Stand-in for the camera library's vendor check; the affected models start empty.
package unnamed;

import android.os.Build;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class OemChecks {
    // Lower-case models.
    public static final Set models = new HashSet();

    public static boolean isAffected() {
        return models.contains(Build.MODEL.toLowerCase(Locale.ROOT));
    }
}
