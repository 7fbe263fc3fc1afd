// Stand-in for the library's add-suppressed helper.
package unnamed;

public final class SuppressionUtils {
    public static void addSuppressed(Throwable target, Throwable extra) {
        if (target != extra) {
            target.addSuppressed(extra);
        }
    }
}
