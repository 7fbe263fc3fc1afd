/*
 * Bundles a started process with an optional protector, so one close() call tears down both.
 */
package unnamed;

import java.io.Closeable;

/** A running ByeDPI helper and its socket protector; close ends both. */
public final class ByeDpiProcess implements Closeable {
    public final Process process;
    public final SocketProtector protector;

    public ByeDpiProcess(Process process, SocketProtector protector) {
        this.process = process;
        this.protector = protector;
    }

    @Override
    public void close() {
        // destroy() asks the process to end and returns without waiting for it to exit.
        process.destroy();
        // protector may be null, and then only the process is ended.
        if (protector != null) {
            protector.close();
        }
    }
}
