/*
 * Picks an initial capacity for building a list from an Iterable.
 */
package unnamed;

import java.util.Collection;

public final class ListSupport {
    private ListSupport() {
    }

    /** The size of a collection, else a default of 10. */
    public static int capacityOf(Iterable items) {
        // A Collection gives its exact size, so three items give 3; any other Iterable gets 10.
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
