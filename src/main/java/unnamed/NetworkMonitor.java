/*
 * Holds three power-state flags read at one moment and derives whether the app is held back.
 */
package unnamed;

/** A snapshot of the device's power state. */
public final class NetworkMonitor {
    public final boolean screenOff;
    public final boolean deviceIdle;
    public final boolean ignoringBatteryOptimizations;

    public NetworkMonitor(boolean screenOff, boolean deviceIdle, boolean ignoringBatteryOptimizations) {
        this.screenOff = screenOff;
        this.deviceIdle = deviceIdle;
        this.ignoringBatteryOptimizations = ignoringBatteryOptimizations;
    }

    /** Idle (doze) restricts the app unless it is exempt from battery optimizations. */
    public final boolean isRestricted() {
        // Example: idle and not exempt gives true; idle but exempt, or not idle, gives false.
        // screenOff plays no part here.
        return deviceIdle && !ignoringBatteryOptimizations;
    }
}
