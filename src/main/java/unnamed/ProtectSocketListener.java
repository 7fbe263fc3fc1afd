/*
 * Serves PeerValidator requests for the service by kind: kind 0 casts the value to an Integer
 * descriptor and returns protectSocket's result, and any other kind casts it to a package name and
 * looks that package up.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.garlalin.LineVpnService;

/** Kind 0 protects a socket descriptor from the tunnel; kind 1 tells whether a package is installed. */
public final class ProtectSocketListener implements PeerValidator {
    public final LineVpnService service;
    public final int kind;

    public ProtectSocketListener(LineVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Object validate(Object value) {
        if (kind == 0) {
            return service.protectSocket((Integer) value);
        }
        try {
            service.getPackageManager().getPackageInfo((String) value, 0);
            return Boolean.TRUE;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as FALSE instead of an exception.
            return Boolean.FALSE;
        }
    }
}
