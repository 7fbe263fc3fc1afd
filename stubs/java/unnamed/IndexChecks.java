// Stand-in for the collection library's index checks.
package unnamed;

public abstract class IndexChecks {
    public static void checkPositionIndex(int toIndex, int size) {
        // A negative index passes here, while Kotlin's own AbstractList index checks reject it.
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
