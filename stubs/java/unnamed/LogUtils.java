// Stand-in for the camera library's log helpers over android.util.Log.
package unnamed;

import android.util.Log;

public final class LogUtils {
    public static boolean isLoggable(int level, String tag) {
        return Log.isLoggable(tag, level);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
