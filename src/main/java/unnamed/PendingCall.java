/*
 * Pairs a method call with a mutable handled flag that starts false.
 */
package unnamed;

public final class PendingCall {
    public final MethodCall call;
    public boolean handled;

    public PendingCall(MethodCall call) {
        this.call = call;
    }
}
