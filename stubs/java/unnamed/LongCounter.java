// Stand-in for kotlin's mutable long box.
package unnamed;

public final class LongCounter {
    public long value;
}
