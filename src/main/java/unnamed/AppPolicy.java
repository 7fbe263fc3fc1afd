/*
 * Turns a routing mode and app lists into a PolicyResult of allowed and disallowed packages. Each
 * package is checked through installed.validate, whose result is cast to Boolean.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AppPolicy {
    private AppPolicy() {
    }

    /**
     * "onlySelected" tunnels just the selected installed apps (never this app). Any other mode
     * tunnels every app except this app and the bypassed ones. The filter keeps installed packages.
     */
    public static PolicyResult build(String mode, List selected, List bypassed, String ownPackage,
            ProtectSocketListener installed) throws PolicyException {
        if ("onlySelected".equals(mode)) {
            ArrayList allowed = new ArrayList();
            for (Object app : selected) {
                // Duplicates in selected are kept as given; only this app and rejected packages
                // are dropped.
                if (!app.equals(ownPackage) && (Boolean) installed.validate(app)) {
                    allowed.add(app);
                }
            }
            // An empty allow list is thrown as an error rather than returned.
            if (allowed.isEmpty()) {
                throw new PolicyException("native.noApplications");
            }
            return new PolicyResult(allowed, EmptyLists.list);
        }
        // This app goes in first, so the contains check also drops it from bypassed and skips
        // duplicates: bypassed [a, a, own] gives [own, a].
        ArrayList disallowed = new ArrayList();
        disallowed.add(ownPackage);
        for (Object app : bypassed) {
            if (!disallowed.contains(app) && (Boolean) installed.validate(app)) {
                disallowed.add(app);
            }
        }
        return new PolicyResult(null, disallowed);
    }
}
