/*
 * Sorts a list in place in natural order; its elements must be mutually Comparable.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static void sortInPlace(List list) {
        Collections.sort(list);
    }
}
