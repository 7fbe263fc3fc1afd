/*
 * Static helpers for arrays. They test whether an int or object array contains a value, copy
 * half-open [start, end) ranges with System.arraycopy, copy a range after a bounds check on its
 * upper end, filter out nulls and join two byte arrays. They also turn object arrays into lists
 * and sets, with shared or single-element results for zero and one element. Each method stands
 * alone except copyObjectsWithDefaults, which delegates to copyObjectsInto.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class ArrayUtils extends IndexChecks {
    /**
     * The returned list is backed by the array and has a fixed size: set writes through to the
     * array, and add or remove throw UnsupportedOperationException.
     */
    public static final List asFixedList(Object[] array) {
        List list = Arrays.asList(array);
        return list;
    }

    /**
     * Scans left to right until the first match. Running off the end sets index to -1, so the
     * result is simply whether a match index exists. An empty array gives false.
     */
    public static final boolean containsInt(int value, int[] array) {
        int length = array.length;
        int index = 0;

        while (true) {
            if (index >= length) {
                index = -1;
                break;
            }

            if (value == array[index]) {
                break;
            }

            ++index;
        }

        return index >= 0;
    }

    /**
     * A null element is matched only against null slots by identity, and any other element by its
     * own equals. A hit leaves the labelled block with the match index; otherwise index falls to
     * -1.
     */
    public static final boolean containsObject(Object[] array, Object element) {
        int index;
        found: {
            if (element == null) {
                int length = array.length;
                for (index = 0; index < length; ++index) {
                    if (array[index] == null) {
                        break found;
                    }
                }
            } else {
                int length = array.length;
                for (index = 0; index < length; ++index) {
                    if (element.equals(array[index])) {
                        break found;
                    }
                }
            }
            index = -1;
        }

        return index >= 0;
    }

    /**
     * endIndex is exclusive, so endIndex - startIndex elements are copied: copyIntsInto(src, dst,
     * 2, 1, 4) writes src[1], src[2], src[3] into dst[2..4]. An end before the start gives a
     * negative length, which System.arraycopy rejects with IndexOutOfBoundsException.
     */
    public static final void copyIntsInto(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static final void copyObjectsInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * The destination offset is always 0. For example, mask 5 has the 4 bit set, so copying starts
     * at source index 0 whatever startIndex is.
     */
    public static final void copyObjectsWithDefaults(Object[] source, Object[] destination, int startIndex, int endIndex, int mask) {
        // Bit 4 of the mask selects the default start index
        copyObjectsInto(source, destination, 0, (mask & 4) != 0 ? 0 : startIndex, endIndex);
    }

    /**
     * toIndex and the length are passed to IndexChecks.checkPositionIndex before copying, because
     * Arrays.copyOfRange on its own accepts a toIndex beyond the length and pads the copy with
     * nulls.
     */
    public static final Object[] copyRange(Object[] array, int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndex(toIndex, array.length);
        Object[] copy = Arrays.copyOfRange(array, fromIndex, toIndex);
        return copy;
    }

    /**
     * Non-null elements keep their array order, so {a, null, b} gives [a, b]. An empty or all-null
     * array gives an empty list.
     */
    public static final ArrayList filterNotNullList(Object[] array) {
        ArrayList result = new ArrayList();

        for (Object element : array) {
            if (element != null) {
                result.add(element);
            }
        }

        return result;
    }

    /**
     * The first array is copied into one sized for both, then the second is copied in after it:
     * {1, 2} and {3} give {1, 2, 3}.
     */
    public static final byte[] concatBytes(byte[] first, byte[] second) {
        int oldSize = first.length;
        int addSize = second.length;
        byte[] result = Arrays.copyOf(first, oldSize + addSize);
        System.arraycopy(second, 0, result, oldSize, addSize);
        return result;
    }

    /**
     * For two or more elements the array is copied first, so later writes to the caller's array
     * don't show through the fixed-size list.
     */
    public static final List listOfArray(Object[] array) {
        switch (array.length) {
            case 0:
                return EmptyLists.list;
            case 1:
                return ListFactory.listOf(array[0]);
            default:
                List list = Arrays.asList(Arrays.copyOf(array, array.length));
                return list;
        }
    }

    /**
     * For two or more elements, a LinkedHashSet presized through CollectionsCapacity keeps
     * first-seen order and drops duplicates: {a, b, a} gives [a, b].
     */
    public static Set setOfArray(Object[] array) {
        switch (array.length) {
            case 0:
                return EmptySets.set;
            case 1:
                return SetsKt.setOf(array[0]);
            default:
                LinkedHashSet set = new LinkedHashSet(CollectionsCapacity.capacityFor(array.length));
                int length = array.length;
                for (int index = 0; index < length; index++) {
                    set.add(array[index]);
                }
                return set;
        }
    }
}
