/*
 * Kotlin three-argument function that ignores its arguments and, unless value is the
 * DeferredDefaults.EMPTY marker, passes value and the shared ObjectRef's element to the owner's
 * handler.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

public final class CleanupFunction implements Function3 {
    public final Object value;
    public final ScopeOwner owner;
    public final Ref.ObjectRef target;

    public CleanupFunction(Object value, ScopeOwner owner, Ref.ObjectRef target) {
        this.value = value;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object th, Object obj, Object continuation) {
        if (this.value != DeferredDefaults.EMPTY) {
            // target.element is read at call time, so the handler gets whatever was stored last.
            CompletionUtils.callHandler(this.owner.handler, this.value, this.target.element);
        }
        return kotlin.Unit.INSTANCE;
    }
}
