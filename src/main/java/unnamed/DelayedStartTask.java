/*
 * Scheduled when a start begins. When it fires, it acts only if service.starting is still true, so
 * a start that already finished or failed makes it a no-op.
 */
package unnamed;

import android.os.Messenger;

import com.garlalin.LineVpnService;

import java.util.concurrent.TimeoutException;

/** The start watchdog: a start still running after delayMs fails with an error reply and stops. */
public final class DelayedStartTask implements Runnable {
    public final LineVpnService service;
    public final long delayMs;
    public final Messenger replyTo;
    public final int requestId;

    public DelayedStartTask(LineVpnService service, long delayMs, Messenger replyTo, int requestId) {
        this.service = service;
        this.delayMs = delayMs;
        this.replyTo = replyTo;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        if (!service.starting) {
            return;
        }
        service.pendingRunnable = null;
        // The message carries the delay in milliseconds; a delay of 30000 gives "<prefix>: 30000".
        service.lastError = AppExecutors.errorText(MessageResources.get("native.message031"),
            new TimeoutException(String.valueOf(delayMs)), service.config);
        // A start without a reply messenger only gets stopped.
        if (replyTo != null) {
            LineVpnService.replyToMessenger(service, replyTo, requestId, null, service.lastError, 4);
        }
        // Stops with false, the same call as EngineStartTask's failure path.
        service.stopEngine(false);
    }
}
