// Stand-in for the library's failure helper.
package unnamed;

public final class Failures {
    public static void illegalState(String prefix, Object value, String suffix) {
        throw new IllegalStateException(prefix + value + suffix);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
