/*
 * size changes only in addLast and removeFirst. first() leaves it alone. removeFirst on an empty
 * queue throws before size is touched.
 */
package unnamed;

import java.util.ArrayDeque;

/** A queue with a public size; callers synchronize on it. */
public final class EventDeque {
    public final ArrayDeque items = new ArrayDeque();
    public int size;

    public final void addLast(Object item) {
        items.addLast(item);
        size++;
    }

    public final Object removeFirst() {
        Object item = items.removeFirst();
        size--;
        return item;
    }

    public final Object first() {
        return items.getFirst();
    }
}
