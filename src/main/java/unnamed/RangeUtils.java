/*
 * Half-open range helper over IntRange's inclusive bounds; until(2, 5) gives 2..4.
 */
package unnamed;

public final class RangeUtils {
    private RangeUtils() {
    }

    /** from up to, but not including, to; empty when to <= from. */
    public static IntRange until(int from, int to) {
        return new IntRange(from, to - 1);
    }
}
