// Stand-in for the camera library's SDK-level check; the affected levels start empty.
package unnamed;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public final class SdkChecks {
    public static final Set levels = new HashSet();

    public static boolean isSupported() {
        return levels.contains(Build.VERSION.SDK_INT);
    }
}
