/*
 * clear() drops key and value under the lock but keeps factory and dependencies.
 */
package unnamed;

/** A lockable slot: the service keeps its shared probe in value, the camera fragments their factory parts. */
public final class Holder {
    public final int kind;
    public Object key;
    public Object value;
    public Object factory;
    public Object dependencies;

    public Holder(int kind, boolean unused) {
        this.kind = kind;
    }

    public final synchronized void clear() {
        key = null;
        value = null;
    }
}
