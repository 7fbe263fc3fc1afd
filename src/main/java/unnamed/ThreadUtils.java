/*
 * Starts named worker threads.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Starts a daemon thread with the given name that runs the function once. */
    public static Thread startThread(String name, Function0 body) {
        Thread thread = new Thread(body::invoke, name);
        // Daemon threads do not keep the JVM running once the other threads end.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
