/*
 * Tracks one in-flight health probe together with the engine and network generations it started
 * under.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

/** One running health probe, shared by callers under the same engine and network generations. */
public final class PendingProbe {
    public final int engineGeneration;
    public final int networkGeneration;
    /**
     * Created with the probe and final, so every holder of this PendingProbe waits on and
     * completes the same future.
     */
    public final CompletableFuture future = new CompletableFuture();

    public PendingProbe(int engineGeneration, int networkGeneration) {
        this.engineGeneration = engineGeneration;
        this.networkGeneration = networkGeneration;
    }
}
