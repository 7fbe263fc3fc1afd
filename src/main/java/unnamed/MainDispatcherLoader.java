/*
 * Builds the main-thread dispatcher once, in the static initializer: it reads the fast service
 * loader property, collects the MainFactory instances into a list, takes the first, and wraps an
 * asynchronous Handler on the main looper in a LooperDispatcher. If no factory or no main looper
 * is found, the error goes through CameraSessionHelper.error and class initialization does not
 * complete.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

// Loads the main-thread dispatcher backed by the Android main looper.
public abstract class MainDispatcherLoader {
    public static final LooperDispatcher mainDispatcher;

    static {
        int version = Versions.current;
        String property = null;
        try {
            // A SecurityException while reading the property is ignored, which leaves property
            // null.
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }

        Iterator it;
        try {
            it = Arrays.asList(new MainFactory[]{new MainFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        Iterable iterable = Iterables.toList(SequenceFactory.asSequence(it));

        Object mainDispatcherFactory;
        Iterator it2 = iterable.iterator();
        // When there are several factories, only the first is kept and the rest are only iterated.
        if (it2.hasNext()) {
            mainDispatcherFactory = it2.next();
            if (it2.hasNext()) {
                ((MainFactory) mainDispatcherFactory).getClass();
                do {
                    ((MainFactory) it2.next()).getClass();
                } while (it2.hasNext());
            }
        } else {
            mainDispatcherFactory = null;
        }

        MainFactory mainDispatcherFactory3 = (MainFactory) mainDispatcherFactory;
        if (mainDispatcherFactory3 == null) {
            CameraSessionHelper.error("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
            throw null;
        }

        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            // Handler.createAsync gives a handler whose messages are not held back by
            // synchronization barriers.
            mainDispatcher = new LooperDispatcher(Handler.createAsync(mainLooper), false);
        } else {
            CameraSessionHelper.error("The main looper is not available");
            throw null;
        }
    }
}
