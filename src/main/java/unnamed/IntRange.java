/*
 * Each iterator() call returns a fresh IntIterator, so the range can be walked many times.
 */
package unnamed;

import java.util.Iterator;

/** The ints first..last, both included. */
public final class IntRange implements Iterable<Integer> {
    public final int first;
    public final int last;

    public IntRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(first, last);
    }
}
