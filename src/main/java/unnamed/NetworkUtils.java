/*
 * Checks connectivity and notification settings, and posts connection alerts on their own channel
 * with texts translated through MessageResources.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** Whether the device has a network at all; connection alerts are judged only then. */
    public static boolean isConnected(Context context) {
        // getActiveNetwork returns null when there is no default network, which makes this false.
        return context.getSystemService(ConnectivityManager.class).getActiveNetwork() != null;
    }

    /** Whether connection alerts can show: notifications on and their channel, if any, not off. */
    public static boolean alertsEnabled(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("connection_alerts");
        // A missing channel counts as enabled; importance 0 is IMPORTANCE_NONE, a channel the user
        // has turned off.
        return manager.areNotificationsEnabled() && (channel == null || channel.getImportance() != 0);
    }

    /**
     * Shows a connection alert on the "connection_alerts" channel, created on first use. The texts
     * are resource keys. A timeout of 0 keeps the alert until cancelled. Returns false when the
     * user has turned these alerts off.
     */
    public static boolean showNotification(Context context, String title, String text, int id, long timeoutMs) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created before the check, so on first use only the app-wide notification
        // switch decides.
        if (manager.getNotificationChannel("connection_alerts") == null) {
            manager.createNotificationChannel(new NotificationChannel("connection_alerts", "connection_alerts",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (!alertsEnabled(context)) {
            return false;
        }
        Notification.Builder builder = new Notification.Builder(context, "connection_alerts")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(MessageResources.format(context, title))
                .setContentText(MessageResources.format(context, text))
                .setAutoCancel(true);
        // Example: 5000 dismisses the alert after five seconds; 0 or less sets no timeout.
        if (timeoutMs > 0L) {
            builder.setTimeoutAfter(timeoutMs);
        }
        // A repeated id replaces the earlier alert instead of adding another.
        manager.notify(id, builder.build());
        return true;
    }
}
