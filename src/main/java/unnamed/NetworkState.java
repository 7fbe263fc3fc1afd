/*
 * A mutable record of the underlying network that callers check against by generation.
 */
package unnamed;

/** The service's view of the underlying network; every change bumps generation. */
public final class NetworkState {
    public int generation;
    public boolean initialized;
    public String signature;
    public boolean waiting;
    public boolean restartPending;

    public final boolean isCurrent(int generation) {
        // A caller saves generation before async work and checks it afterwards; any bump in
        // between gives false.
        return this.generation == generation;
    }
}
