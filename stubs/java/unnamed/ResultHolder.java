// Stand-in for the camera library's holder of a current result.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultHolder {
    public final AtomicReference value = new AtomicReference();
}
