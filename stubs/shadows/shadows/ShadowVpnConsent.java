/*
 * Static fields stand in for system state: consent decides prepare, and reset clears all of it.
 */
package shadows;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.VpnService;

import java.net.DatagramSocket;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVpnService;

// Stand-in for the device's VPN facility (a Robolectric shadow of android.net.VpnService): consent
// is needed until the caller, acting as the user, grants it; sockets are always protected; the
// service's underlying networks and the lockdown setting are kept here.
@Implements(VpnService.class)
public class ShadowVpnConsent extends ShadowVpnService {
    public static boolean consented;
    public static boolean lockdown;
    public static Network[] underlyingNetworks;

    /** The user's answer to the consent dialog, also for consent given before. */
    public static void grantConsent(boolean granted) {
        consented = granted;
    }

    @Implementation
    protected static Intent prepare(Context context) {
        return consented ? null
                : new Intent().setComponent(new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
    }

    /**
     * Always true here, unlike Android, where protect returns false when it fails.
     */
    @Implementation
    protected boolean protect(int socket) {
        return true;
    }

    @Implementation
    protected boolean protect(Socket socket) {
        return true;
    }

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }

    @Implementation
    protected boolean setUnderlyingNetworks(Network[] networks) {
        underlyingNetworks = networks;
        return true;
    }

    @Implementation
    protected boolean isLockdownEnabled() {
        return lockdown;
    }

    @Resetter
    public static void reset() {
        consented = false;
        lockdown = false;
        underlyingNetworks = null;
        ShadowVpnService.reset();
    }
}
