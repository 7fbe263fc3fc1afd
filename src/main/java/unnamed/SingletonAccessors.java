/*
 * Lazily creates four process-wide instances with double-checked locking. Each getter returns the
 * static instance field if it is set; otherwise it locks the holder class, checks again and
 * creates the instance. The executor instance wraps a Handler on the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public abstract class SingletonAccessors {
    public static AppSingleton getAppSingleton() {
        if (AppSingleton.instance != null) {
            return AppSingleton.instance;
        }
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance; only the first creation is stored.
        synchronized (AppSingleton.class) {
            if (AppSingleton.instance == null) {
                AppSingleton.instance = new AppSingleton(0);
            }
        }
        return AppSingleton.instance;
    }

    public static ConfigHolder getConfigHolder() {
        if (ConfigHolder.instance != null) {
            return ConfigHolder.instance;
        }
        synchronized (ConfigHolder.class) {
            if (ConfigHolder.instance == null) {
                ConfigHolder.instance = new ConfigHolder(0);
            }
        }
        return ConfigHolder.instance;
    }

    public static ResourceManager getResourceManager() {
        if (ResourceManager.instance != null) {
            return ResourceManager.instance;
        }
        synchronized (ResourceManager.class) {
            if (ResourceManager.instance == null) {
                ResourceManager.instance = new ResourceManager();
            }
        }
        return ResourceManager.instance;
    }

    public static MainThreadExecutor getMainExecutor() {
        if (ExecutorHolder.instance != null) {
            return ExecutorHolder.instance;
        }
        synchronized (ExecutorHolder.class) {
            if (ExecutorHolder.instance == null) {
                // The handler is bound to the main looper whichever thread first calls this
                // getter.
                MainThreadExecutor instance = new MainThreadExecutor(new Handler(Looper.getMainLooper()));
                ExecutorHolder.instance = instance;
            }
        }
        return ExecutorHolder.instance;
    }
}
