/*
 * A Kotlin two-argument callback, run when a probe completes, that cancels the probe's pending
 * timeout on the service's main handler.
 */
package unnamed;

import com.garlalin.LineVpnService;

import kotlin.jvm.functions.Function2;

/** Drops a probe's timeout once the probe has finished. */
public final class ProbeCancelCallback implements Function2 {
    public final LineVpnService service;
    public final Runnable timeoutTask;

    public ProbeCancelCallback(LineVpnService service, Runnable timeoutTask) {
        this.service = service;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public Object invoke(Object result, Object error) {
        // Result and error are ignored, because the timeout goes either way; removal does nothing
        // if the timeout has already run.
        service.mainHandler.removeCallbacks(timeoutTask);
        // Function2 must return a value, and Unit stands for none.
        return kotlin.Unit.INSTANCE;
    }
}
