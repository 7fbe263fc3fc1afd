// Stand-in for the coroutine library's channel owning an on-undelivered-element handler.
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ScopeOwner {
    public Function1 handler;
}
