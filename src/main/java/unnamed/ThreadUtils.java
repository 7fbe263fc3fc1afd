package unnamed;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    /** Starts a daemon thread with the given name that runs the function once. */
    public static Thread startThread(String name, rz body) {
        Thread thread = new Thread(body::a, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
