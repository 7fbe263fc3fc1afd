/*
 * Pairs a shared PendingProbe with whether this caller created it.
 */
package unnamed;

/** A caller's hold on a probe; created is true for the caller that started it. */
public final class ProbeTicket {
    public final PendingProbe probe;
    public final boolean created;

    public ProbeTicket(PendingProbe probe, boolean created) {
        this.probe = probe;
        this.created = created;
    }
}
