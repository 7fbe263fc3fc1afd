/*
 * Builds a table from LifecycleState ordinals to case numbers 1 to 5, once at class load, for use
 * by switch statements; a state left unset reads as 0.
 */
package unnamed;

// Maps LifecycleState ordinals to switch case indices.
public abstract class LifecycleStateMap {
    public static final int[] LIFECYCLE_STATE_SWITCH_MAP;

    static {
        int[] map = new int[LifecycleState.values().length];
        try {
            map[LifecycleState.CREATED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleState.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleState.RESUMED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleState.DESTROYED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[LifecycleState.INITIALIZED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        LIFECYCLE_STATE_SWITCH_MAP = map;
    }
}
