// Stand-in for the camera library's global quirk-settings observable.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ri0 {
    public static final ri0 c = new ri0();
    public final State a = new State();

    public static final class State {
        // A qi0, or a PendingState while no settings are set.
        public final AtomicReference d = new AtomicReference(new qi0());
    }
}
