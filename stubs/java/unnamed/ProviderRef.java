// Stand-in for the library's reference to a ProviderHolder.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ProviderRef {
    public final AtomicReference value = new AtomicReference();
}
