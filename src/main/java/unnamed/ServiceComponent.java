/*
 * Holds the application context and a volatile secret, so a write from one thread is seen by the
 * others.
 */
package unnamed;

import android.content.Context;

/** The local Telegram proxy's state: secret is set while the native proxy runs. */
public final class ServiceComponent {
    public final Context context;
    public volatile String secret;

    public ServiceComponent(Context context) {
        this.context = context;
    }
}
