package unnamed;

public final class CleanupFunction implements i00 {
    public final Object value;
    public final ScopeOwner owner;
    public final hn0 target;

    public CleanupFunction(Object value, ScopeOwner owner, hn0 target) {
        this.value = value;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object c(Object th, Object obj, Object continuation) {
        // EMPTY marks that no value was stored. The handler runs only for a real value.
        if (this.value != DeferredDefaults.EMPTY) {
            CompletionUtils.callHandler(this.owner.handler, this.value, this.target.R);
        }
        return kotlin.Unit.INSTANCE;
    }
}
