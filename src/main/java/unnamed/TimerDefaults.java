package unnamed;

// Shared default state and two counters that start at zero.
public abstract class TimerDefaults {
    public static final State emptyState = StateFlowFactory.of(0);
    public static final LongCounter initialSample = new LongCounter();
    public static final LongCounter lastSample = new LongCounter();

    static {
        // Both counters are set to zero once, when the class is first loaded.
        initialSample.value = 0L;
        lastSample.value = 0L;
    }
}
