// Stand-in for the collection library's iterable-to-list copy.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Iterables {
    public static List toList(Iterable items) {
        ArrayList list = new ArrayList();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
