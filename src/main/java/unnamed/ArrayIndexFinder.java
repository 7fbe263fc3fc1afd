/*
 * Looks up a key in a hash collection whose hashes array is sorted. A binary search finds some
 * slot holding the wanted hash, then neighbouring slots with the same hash are scanned for an
 * equal key. Returns that slot, or a negative value when the key is absent.
 */
package unnamed;

import java.util.ConcurrentModificationException;

public abstract class ArrayIndexFinder {
    public static final int indexOf(HashCollection hashCollection, Object key, int hash) {
        int size = hashCollection.size;
        if (size == 0) {
            return -1;
        }
        int binarySearch;
        try {
            binarySearch = MutexSupport.binarySearch(hashCollection.hashes, size, hash);
        } catch (IndexOutOfBoundsException e) {
            throw new ConcurrentModificationException();
        }
        if (binarySearch >= 0 && !ObjectsUtil.equal(key, hashCollection.keys[binarySearch])) {
            int high = binarySearch + 1;
            while (high < size && hashCollection.hashes[high] == hash) {
                if (ObjectsUtil.equal(key, hashCollection.keys[high])) {
                    return high;
                }
                high++;
            }
            int low = binarySearch - 1;
            while (low >= 0 && hashCollection.hashes[low] == hash) {
                if (ObjectsUtil.equal(key, hashCollection.keys[low])) {
                    return low;
                }
                low--;
            }
            // The key is not in the run of equal hashes, so ~high encodes the slot just past that
            // run. For example, a run ending at index 4 gives ~5, which is -6.
            return ~high;
        }
        return binarySearch;
    }
}
