/*
 * Holds the app-wide scheduled pool of two threads and builds error texts for replies.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class AppExecutors {
    /** Shared by the service and the activity; it is never shut down. */
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private AppExecutors() {
    }

    /** "prefix: message", with the class name when the throwable has no message. */
    public static String errorText(String prefix, Throwable error, JSONObject config) {
        String message = error.getMessage();
        // A null message falls back to the class name, for example "start:
        // java.lang.IllegalStateException" for an exception without text.
        return prefix + ": " + (message != null ? message : error.getClass().getName());
    }
}
