/*
 * An immutable pairing of a ConnectionStatus with its start moment on both the wall clock and the
 * elapsed clock.
 */
package unnamed;

/** The status shown and when it began, for the notification's duration clock. */
public final class NotificationSnapshot {
    public final ConnectionStatus status;
    public final long startWall;
    public final long startElapsed;

    public NotificationSnapshot(ConnectionStatus status, long startWall, long startElapsed) {
        this.status = status;
        this.startWall = startWall;
        this.startElapsed = startElapsed;
    }
}
