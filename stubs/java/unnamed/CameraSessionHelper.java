// Stand-in for the library's failure helpers (failed check, failed requirement) used by the camera code.
package unnamed;

public final class CameraSessionHelper {
    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void warning(String message) {
        throw new IllegalArgumentException(message);
    }

    // Called once a session processor is configured; this stand-in has nothing to apply it to.
    public static void applyProcessor() {
    }
}
