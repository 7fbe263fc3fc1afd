/*
 * Reads and opens the system settings that decide whether the app may keep working in the
 * background. state merges stored values from the background_reliability preferences with live
 * battery-optimization and background-restriction checks, and report writes the lastError that
 * state returns.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;

/** What keeps the connection alive in the background: auto start, battery and background limits. */
public final class ReliabilityHelper {
    private ReliabilityHelper() {
    }

    public static Object state(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("background_reliability", 0);
        // lastError is null until report has run once; boot defaults to false.
        return MapUtils.mapOf(
                new MapEntry("boot", preferences.getBoolean("boot", false)),
                new MapEntry("ignoringBatteryOptimizations",
                        context.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(context.getPackageName())),
                new MapEntry("backgroundRestricted", context.getSystemService(ActivityManager.class).isBackgroundRestricted()),
                new MapEntry("lastError", preferences.getString("lastError", null)));
    }

    /** Opens the system screen for the target ("background" or "app"); false for any other. */
    public static Object settings(Context context, String target) {
        Intent intent;
        // target must not be null, since equals is called on it.
        if (target.equals("background")) {
            intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        } else if (target.equals("app")) {
            // The details screen needs a package: URI naming this app.
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", context.getPackageName(), null));
        } else {
            return Boolean.FALSE;
        }
        context.startActivity(intent);
        return Boolean.TRUE;
    }

    /** Keeps the last background failure so that state can show it. */
    public static void report(Context context, Throwable error) {
        // String.valueOf gives the throwable's toString, class name and message; each report
        // overwrites the last, and apply saves asynchronously.
        context.getSharedPreferences("background_reliability", 0).edit()
                .putString("lastError", String.valueOf(error)).apply();
    }
}
