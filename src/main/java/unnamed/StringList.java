/*
 * ArrayList of strings presized to capacity; its size still starts at zero.
 */
package unnamed;

import java.util.ArrayList;

public final class StringList extends ArrayList<String> {
    public StringList(int capacity) {
        super(capacity);
    }
}
