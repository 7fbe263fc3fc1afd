/*
 * Writes each record to the sink while minTimestamp holds the lower of the stored state and the
 * event's state. After the write it leaves minTimestamp set to the event's own state.
 */
package unnamed;

public final class ChainedAggregator {

    public Sink sink;

    public LifecycleState minTimestamp;

    public final void accept(Chunk record, LifecycleEvent error) {
        LifecycleState aggregatedTimestamp = error.getState();
        LifecycleState previousMinTimestamp = this.minTimestamp;
        // A null event state keeps the previous value, and compareTo runs only on a non-null
        // state.
        LifecycleState newMinTimestamp = aggregatedTimestamp != null && aggregatedTimestamp.compareTo(previousMinTimestamp) < 0
                ? aggregatedTimestamp
                : previousMinTimestamp;
        this.minTimestamp = newMinTimestamp;
        this.sink.write(record, error);
        this.minTimestamp = aggregatedTimestamp;
    }
}
