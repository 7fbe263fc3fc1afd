/*
 * Turns a binder into a Callback.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class Stub {
    /** The local Callback behind the binder, else a proxy over it; null for null. */
    public static Callback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(Callback.class.getName());
        // An in-process Callback is returned as is; otherwise a lambda over the binder serves as
        // the proxy, which requires Callback to have exactly one abstract method.
        return local instanceof Callback ? (Callback) local : () -> binder;
    }
}
