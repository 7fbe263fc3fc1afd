/*
 * Wraps Objects.equals: two nulls are equal, and one null against a value is not.
 */
package unnamed;

import java.util.Objects;

public final class ObjectsUtil {
    private ObjectsUtil() {
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
