/*
 * Reconnect bookkeeping: scheduleRetry records each failure's time and the next attempt, and reset
 * returns every field to its initial state.
 */
package unnamed;

/** Failure history and the next automatic reconnect; callers synchronize on it. */
public final class ReconnectBackoff {
    public boolean armed;
    public boolean inProgress;
    public int count;
    public Long firstFailure;
    public Long lastFailure;
    public Long nextAttempt;

    public final synchronized void reset() {
        armed = false;
        inProgress = false;
        count = 0;
        firstFailure = null;
        lastFailure = null;
        nextAttempt = null;
    }

    /** Records a failed reconnect; the delay doubles per failure from delaySeconds up to 60 s. */
    public final synchronized void scheduleRetry(long now, int delaySeconds) {
        inProgress = false;
        count++;
        if (firstFailure == null) {
            firstFailure = now;
        }
        lastFailure = now;
        // The shift stops at 4, so the factor caps at 16: from 5 s the delays are 5, 10, 20, 40,
        // then 60 s; from 2 s they level off at 32 s.
        nextAttempt = now + Math.min(delaySeconds << Math.min(count - 1, 4), 60) * 1000L;
    }
}
