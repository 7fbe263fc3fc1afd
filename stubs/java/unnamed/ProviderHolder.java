// Stand-in for the library's holder of a ProvidesSdkResponse.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ProviderHolder {
    public final AtomicReference value = new AtomicReference();
}
