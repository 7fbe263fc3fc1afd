/*
 * Holds two values with value-based equality so a pair can key a hash map, as the reply target and
 * request id pairs in pendingCalls do.
 */
package unnamed;

import java.util.Objects;

/** An immutable pair, usable as a map key. */
public final class MapEntry {
    public final Object first;
    public final Object second;

    public MapEntry(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        // Both parts are compared with null-tolerant equality, and anything that is not a MapEntry
        // gives false.
        return other instanceof MapEntry && Objects.equals(first, ((MapEntry) other).first)
            && Objects.equals(second, ((MapEntry) other).second);
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal pairs hash alike.
        return Objects.hash(first, second);
    }
}
