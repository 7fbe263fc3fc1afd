// Stand-in for the camera library's quirk set, in insertion order.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Quirks {
    public final List quirks;

    public Quirks(List quirks) {
        this.quirks = quirks;
    }

    // The quirk of this class, or null.
    public Object get(Class type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) return quirk;
        }
        return null;
    }

    public static String describe(Quirks set) {
        ArrayList names = new ArrayList();
        for (Object quirk : set.quirks) names.add(quirk.getClass().getSimpleName());
        return String.join(", ", names);
    }
}
