// Stand-in for the library's future helpers.
package unnamed;

import java.util.concurrent.Future;

public final class Futures {
    public static Future immediateFuture(Object value) {
        return new PendingFuture(0, value);
    }
}
