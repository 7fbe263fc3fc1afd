/*
 * Wraps an Iterator in an IteratorSequence built over that iterator.
 */
package unnamed;

import java.util.Iterator;

public final class SequenceFactory {
    private SequenceFactory() {
    }

    public static IteratorSequence asSequence(Iterator iterator) {
        return new IteratorSequence(iterator);
    }
}
