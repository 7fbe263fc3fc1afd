// Stand-in for the camera library's quirk settings: quirks forced on or off, others as detected.
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class qi0 {
    public final Set forcedOn = new HashSet();
    public final Set forcedOff = new HashSet();

    public boolean a(Class quirk, boolean deviceDefault) {
        if (forcedOn.contains(quirk)) return true;
        return !forcedOff.contains(quirk) && deviceDefault;
    }
}
