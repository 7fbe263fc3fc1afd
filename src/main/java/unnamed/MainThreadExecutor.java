/*
 * Adapts an Android Handler to the Executor interface, so tasks can go wherever an Executor is
 * expected.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler handler;

    public MainThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        // The command is queued and runs later on the handler's looper thread, never inline in the
        // caller.
        handler.post(command);
    }
}
