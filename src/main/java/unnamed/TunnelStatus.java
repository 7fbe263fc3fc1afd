/*
 * Detects a VPN run by another app from the connectivity service's list of networks.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;

public final class TunnelStatus {
    private TunnelStatus() {
    }

    /**
     * Whether another app's VPN is up: a VPN network exists while this app does not hold the VPN
     * consent (holding it, the VPN could be this app's own).
     */
    public static Object current(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                // The first VPN network found decides: a non-null prepare means this app lacks
                // consent, so the VPN is another app's; with consent the answer is false.
                return VpnService.prepare(context) != null;
            }
        }
        return Boolean.FALSE;
    }
}
