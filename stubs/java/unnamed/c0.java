// Stand-in for the library's failure helper.
package unnamed;

public final class c0 {
    public static void e(String message) {
        throw new IllegalStateException(message);
    }
}
