// Stand-in for the collection library's hash capacity for an expected size.
package unnamed;

public final class CollectionsCapacity {
    public static int capacityFor(int n) {
        if (n < 3) {
            return n + 1;
        }
        return n < (1 << 30) ? (int) (n / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
