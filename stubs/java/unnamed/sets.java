// Stand-in for the collection library's set builder.
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class sets {
    public static Set setOf(Object element) {
        return Collections.singleton(element);
    }
}
