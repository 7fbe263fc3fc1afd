/*
 * Registered as a ConnectivityManager callback, it turns every network event into a request on the
 * service to schedule a health check.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.garlalin.LineVpnService;

/** Any change of the device's networks schedules a check; a lost network forces it. */
public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final LineVpnService service;

    public NetworkChangeCallback(LineVpnService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        // Available networks, capability changes and link changes all take the same unforced path.
        service.scheduleHealthCheck(false);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        service.scheduleHealthCheck(false);
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
        service.scheduleHealthCheck(false);
    }

    @Override
    public void onLost(Network network) {
        // The only place true is passed: losing a network forces the check.
        service.scheduleHealthCheck(true);
    }
}
