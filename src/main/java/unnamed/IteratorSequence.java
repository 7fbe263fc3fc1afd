/*
 * Every iterator() call returns the same source, so a second loop continues where the first
 * stopped.
 */
package unnamed;

import java.util.Iterator;

/** A one-shot Iterable over an existing iterator. */
public final class IteratorSequence implements Iterable {
    public final Iterator source;

    public IteratorSequence(Iterator source) {
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return source;
    }
}
