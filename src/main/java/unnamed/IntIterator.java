/*
 * Walks first..last inclusive without overflowing. It compares against last before incrementing,
 * so a range ending at Integer.MAX_VALUE still stops.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntIterator implements Iterator<Integer> {
    public final int last;
    public int next;
    public boolean hasMore;

    public IntIterator(int first, int last) {
        this.next = first;
        this.last = last;
        // first greater than last gives an empty walk, so (5, 3) yields nothing.
        this.hasMore = first <= last;
    }

    public final int nextInt() {
        if (!hasMore) {
            throw new NoSuchElementException();
        }
        int value = next;
        if (value == last) {
            hasMore = false;
        } else {
            next++;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public Integer next() {
        return nextInt();
    }
}
