// Stand-in for the coroutine library's send channel.
package unnamed;

public interface SendChannel {
    // Unit when taken now, a SuspendMarker when it would have to wait.
    Object offer(Object value);

    // Waits until the value is taken.
    void send(Object value) throws InterruptedException;
}
