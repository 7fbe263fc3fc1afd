/*
 * Gives each instance its own fresh Object in lock; no constructor argument is stored.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class Guard {
    public final Object lock;

    public Guard(Scheduler scheduler, Dispatcher dispatcher, Logger logger) {
        this.lock = new Object();
        new LinkedHashSet<>();
    }
}
