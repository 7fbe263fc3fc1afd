/*
 * An immutable result of resolving app policy into allowed and disallowed app lists.
 */
package unnamed;

import java.util.List;

/** allowed is null when every app goes through the tunnel except disallowed. */
public final class PolicyResult {
    public final List allowed;
    public final List disallowed;

    public PolicyResult(List allowed, List disallowed) {
        this.allowed = allowed;
        this.disallowed = disallowed;
    }
}
