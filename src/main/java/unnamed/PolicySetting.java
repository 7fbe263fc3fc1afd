/*
 * Immutable monitoring settings.
 */
package unnamed;

import java.util.List;

/** Monitoring settings: mode always/foreground/off and the sites probed directly and through the proxy. */
public final class PolicySetting {
    public final String mode;
    public final List directTargets;
    public final List proxyTargets;

    public PolicySetting(String mode, List directTargets, List proxyTargets) {
        this.mode = mode;
        this.directTargets = directTargets;
        this.proxyTargets = proxyTargets;
    }

    public PolicySetting() {
        // Defaults to foreground mode with no targets; both lists are the shared EmptyLists.list.
        this("foreground", EmptyLists.list, EmptyLists.list);
    }
}
