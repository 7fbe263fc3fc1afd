/*
 * An immutable value pairing a stored event's id with its transport context and event data.
 * Equality, hashing and text are all built from all three.
 */
package unnamed;

public final class PersistedEvent {
    public final long id;
    public final TransportContext transportContext;
    public final EventData event;

    public PersistedEvent(long id, TransportContext transportContext, EventData event) {
        this.id = id;
        this.transportContext = transportContext;
        this.event = event;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof PersistedEvent) {
            PersistedEvent other = (PersistedEvent) o;
            // transportContext and event must be non-null, since equals and hashCode call methods
            // on them directly.
            return this.id == other.id && this.transportContext.equals(other.transportContext) && this.event.equals(other.event);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long j = this.id;
        // Folds the id's two 32-bit halves into one int, then mixes in each field with XOR and
        // multiplication by 1000003, so equal objects hash alike.
        return (((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003 ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public final String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
