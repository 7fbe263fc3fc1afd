// Stand-in for the collection library's array set sorted by hash.
package unnamed;

public class HashCollection {
    public int size;
    public int[] hashes;
    public Object[] keys;
}
