/*
 * The two alert values that ConnectionAlertState.check returns besides null.
 */
package unnamed;

/** The connection alert to show. */
public enum HealthSample {
    PROBLEM, RESTORED
}
