// Stand-in for the collection library's list builders.
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ListFactory {
    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }

    public static List fromArray(String[] elements) {
        return Arrays.asList(elements);
    }

    public static StringList copyStrings(StringList source) {
        StringList copy = new StringList(source.size());
        copy.addAll(source);
        return copy;
    }

    public static ArrayList mutableListOf(String[] elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
