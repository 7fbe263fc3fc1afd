package shadows;

import android.net.IpPrefix;
import android.net.Network;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

// Stand-in for the device's VPN facility (a Robolectric shadow of android.net.VpnService.Builder):
// records what the tunnel is built from; establish gives one end of a real pipe once consent is
// granted (ShadowVpnConsent), else null as the platform does.
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder whose tunnel was established last. */
    public static ShadowVpnBuilder established;

    @RealObject
    protected VpnService.Builder realBuilder;
    public String session;
    public int mtu;
    public final ArrayList<String> addresses = new ArrayList<>();
    public final ArrayList<String> routes = new ArrayList<>();
    public final ArrayList<String> dnsServers = new ArrayList<>();
    public final ArrayList<String> allowedApplications = new ArrayList<>();
    public final ArrayList<String> disallowedApplications = new ArrayList<>();
    public Network[] underlyingNetworks;
    /** The device's end of the tunnel, opposite the descriptor establish returned. */
    public ParcelFileDescriptor peer;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // No check here; the platform's setMtu throws IllegalArgumentException for an mtu of zero
        // or less.
        this.mtu = mtu;
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Address and prefix length are taken unchecked; the platform's Builder throws
        // IllegalArgumentException for an invalid address or prefix length.
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        return addAddress(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        return addRoute(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(IpPrefix prefix) {
        return addRoute(prefix.getAddress(), prefix.getPrefixLength());
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        return addDnsServer(address.getHostAddress());
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        // Unknown packages and mixing allowed with disallowed apps pass here; the platform throws
        // NameNotFoundException and UnsupportedOperationException for them.
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setUnderlyingNetworks(Network[] networks) {
        underlyingNetworks = networks;
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (!ShadowVpnConsent.consented) {
            return null;
        }
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            peer = pipe[1];
            established = this;
            return pipe[0];
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Resetter
    public static void reset() {
        established = null;
    }
}
