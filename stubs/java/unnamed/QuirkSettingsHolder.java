// Stand-in for the camera library's global quirk-settings observable.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class QuirkSettingsHolder {
    public static final QuirkSettingsHolder INSTANCE = new QuirkSettingsHolder();
    public final StateObservable observable = new StateObservable();

    public static final class StateObservable {
        // A QuirkSettings, or a PendingState while no settings are set.
        public final AtomicReference state = new AtomicReference(new QuirkSettings());
    }
}
