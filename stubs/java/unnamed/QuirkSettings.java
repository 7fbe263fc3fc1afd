// Stand-in for the camera library's quirk settings: quirks forced on or off, others as detected.
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class QuirkSettings {
    public final Set forcedOn = new HashSet();
    public final Set forcedOff = new HashSet();

    public boolean isEnabled(Class quirk, boolean deviceDefault) {
        if (forcedOn.contains(quirk)) return true;
        return !forcedOff.contains(quirk) && deviceDefault;
    }
}
