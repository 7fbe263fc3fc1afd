// Stand-in for the camera library's quirk set, in insertion order.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ti0 {
    public final List quirks;

    public ti0(List quirks) {
        this.quirks = quirks;
    }

    // The quirk of this class, or null.
    public Object a(Class type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) return quirk;
        }
        return null;
    }

    public static String d(ti0 set) {
        ArrayList names = new ArrayList();
        for (Object quirk : set.quirks) names.add(quirk.getClass().getSimpleName());
        return String.join(", ", names);
    }
}
