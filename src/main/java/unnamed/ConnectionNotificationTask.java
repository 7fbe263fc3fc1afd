/*
 * A Runnable whose kind decides what owner and payload must be. Kind 0 needs a LineVpnService and
 * a String, kind 1 any Context and a MethodResult. A mismatch throws ClassCastException when it
 * runs.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.garlalin.LineVpnService;

/**
 * Kind 0: the service re-renders its notification with a status text (flag set when the text is a
 * health result). Kind 1: the activity applies the user's choice to the connection alerts and
 * replies whether they are on.
 */
public final class ConnectionNotificationTask implements Runnable {
    public final Context owner;
    public final boolean flag;
    public final Object payload;
    public final int kind;

    public ConnectionNotificationTask(Context owner, boolean flag, Object payload, int kind) {
        this.owner = owner;
        this.flag = flag;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            ((LineVpnService) owner).updateNotification((String) payload);
            return;
        }
        // The platform lets an app lower a channel's importance but not raise it again; the reply
        // tells the UI whether it must send the user to the settings.
        NotificationManager manager = owner.getSystemService(NotificationManager.class);
        // The channel id doubles as its visible name. IMPORTANCE_NONE blocks the channel's
        // notifications.
        manager.createNotificationChannel(new NotificationChannel("connection_alerts", "connection_alerts",
                flag ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_NONE));
        ((MethodResult) payload).success(NetworkUtils.alertsEnabled(owner));
    }
}
