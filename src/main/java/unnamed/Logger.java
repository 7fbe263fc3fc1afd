/*
 * Writes a message to the Android log at warning level under the tag "Logger".
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static void log(String message) {
        Log.w("Logger", message);
    }
}
