/*
 * A shared factory for notification builders that preset the app's icon.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {
    /**
     * One shared instance; the class holds no state.
     */
    public static final NotificationBuilders instance = new NotificationBuilders();

    /** A builder on the channel with the app's icon as its small icon. */
    public final Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId).setSmallIcon(context.getApplicationInfo().icon);
    }
}
