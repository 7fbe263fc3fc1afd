/*
 * Static helpers that walk an Iterable once and build new lists, sets or text from it, never
 * changing the source. Element comparison goes through ObjectsUtil, so a null element matches a
 * null target. Results always keep the source's iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Lists {
    private Lists() {
    }

    /** A copy, so the source may be cleared afterwards. */
    public static List toList(Collection source) {
        return new ArrayList(source);
    }

    public static boolean contains(Iterable items, Object element) {
        // Linear scan that stops at the first match; an empty Iterable gives false.
        for (Object item : items) {
            if (ObjectsUtil.equal(item, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the accepted elements in source order; the result is a new ArrayList even when nothing
     * matches.
     */
    public static List filter(Iterable items, AddressFilter predicate) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static Set toSet(Iterable items) {
        // LinkedHashSet keeps the order of first appearance and drops later duplicates.
        LinkedHashSet result = new LinkedHashSet();
        for (Object item : items) {
            result.add(item);
        }
        return result;
    }

    public static List toDistinct(Iterable items) {
        // Example: [b, a, b] gives [b, a], the order in which each element first appeared.
        return new ArrayList(toSet(items));
    }

    /**
     * Default bits as in probeHealth: 2 drops prefix, 4 drops postfix, 32 drops transform (then
     * each element's text is used).
     */
    public static String joinToString(Iterable items, String separator, CharSequence prefix,
            CharSequence postfix, Formatter transform, int flags) {
        // A null prefix acts as empty, and flag 2 drops any prefix.
        StringBuilder sb = new StringBuilder((flags & 2) != 0 || prefix == null ? "" : prefix);
        boolean first = true;
        for (Object item : items) {
            // The separator goes only between items, so an empty Iterable yields just the prefix
            // and postfix.
            if (!first) {
                sb.append(separator);
            }
            first = false;
            // With flag 32 or no transform, String.valueOf is used, so a null item prints as
            // "null".
            sb.append((flags & 32) != 0 || transform == null ? String.valueOf(item) : transform.format(item));
        }
        // Example: items [1, 2], separator ", ", prefix "[", postfix "]" and flags 0 give "[1,
        // 2]"; flags 6 give "1, 2".
        if ((flags & 4) == 0 && postfix != null) {
            sb.append(postfix);
        }
        return sb.toString();
    }
}
