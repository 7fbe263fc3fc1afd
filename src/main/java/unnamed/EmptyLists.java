/*
 * Holds one shared immutable empty list; the private constructor prevents any instances.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    public static final List list = Collections.emptyList();

    private EmptyLists() {
    }
}
