// Stand-in for the library's failure helpers (failed check, failed requirement) used by the camera code.
package unnamed;

public final class CameraSessionHelper {
    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void warning(String message) {
        throw new IllegalArgumentException(message);
    }

    // Counts the calls made once a session processor is configured; it gets nothing to apply.
    public static int processorsApplied;

    public static void applyProcessor() {
        processorsApplied++;
    }
}
