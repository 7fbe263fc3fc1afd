/*
 * Closes a resource at the end of a try block. With no pending throwable, close errors propagate;
 * otherwise they become suppressed on the pending one, which stays the primary error. A null
 * resource is ignored.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseHelper {

    public final static void closeFinally(Closeable closeable, Throwable throwable) throws IOException {
        if (closeable == null) return;

        if (throwable == null) {
            closeable.close();
            return;
        }

        try {
            closeable.close();
        } catch (Throwable th) {
            SuppressionUtils.addSuppressed(throwable, th);
        }
    }
}
