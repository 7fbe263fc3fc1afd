// Stand-in for two library internals that share this name: the mutex function owner and the array binary search.
package unnamed;

import java.util.Arrays;

public final class MutexSupport {
    /** Index of hash in the first size entries, else ~insertionPoint; size beyond the array throws. */
    public static int binarySearch(int[] hashes, int size, int hash) {
        return Arrays.binarySearch(hashes, 0, size, hash);
    }
}
