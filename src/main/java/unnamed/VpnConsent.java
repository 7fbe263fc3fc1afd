/*
 * True when VpnService.prepare returns null, meaning the app already holds VPN consent.
 */
package unnamed;

import android.content.Context;
import android.net.VpnService;

public final class VpnConsent {
    private VpnConsent() {
    }

    public static boolean isPrepared(Context context) {
        return VpnService.prepare(context) == null;
    }
}
