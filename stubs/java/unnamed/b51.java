// Stand-in for the library's future helpers.
package unnamed;

import java.util.concurrent.Future;

public final class b51 {
    public static Future c(Object value) {
        return new PendingFuture(0, value);
    }
}
