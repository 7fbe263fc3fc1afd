/*
 * All state changes go through synchronized methods, so the service's threads share one view of
 * it. check() returns the alert to show, or null.
 */
package unnamed;

/**
 * Decides the connection alerts. Each check without a confirmed healthy probe counts as failing;
 * a failure that lasts 90 s (or a check at teardown) gives one PROBLEM alert, at most one per 5
 * minutes (lastAlertAt); the next healthy check after it gives RESTORED.
 */
public final class ConnectionAlertState {
    public Long lastAlertAt;
    public boolean loaded;
    public Long failingSince;
    public boolean alerted;

    public final synchronized HealthSample check(boolean ok, long now, boolean ending) {
        if (ok) {
            failingSince = null;
            if (!alerted) {
                return null;
            }
            alerted = false;
            return HealthSample.RESTORED;
        }
        // Only the first failing check records the start, so later failures keep measuring from
        // it.
        if (failingSince == null) {
            failingSince = now;
        }
        // With failures since 0 ms, a check at 60000 returns null and one at 90000 returns
        // PROBLEM, unless the last alert came less than 300000 ms before.
        if (alerted || (!ending && now - failingSince < 90000L)
            || (lastAlertAt != null && now - lastAlertAt < 300000L)) {
            return null;
        }
        alerted = true;
        lastAlertAt = now;
        return HealthSample.PROBLEM;
    }

    /**
     * lastAlertAt survives a reset, so the 5-minute limit still applies afterwards.
     */
    public final synchronized void reset() {
        failingSince = null;
        alerted = false;
    }
}
