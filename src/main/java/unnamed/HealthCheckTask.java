/*
 * Runs a network health probe for the VPN service and applies its outcome, with the phase field
 * choosing one of three behaviours under both Runnable and Function0. Phase 0 calls the native
 * probe with the configured proxy. If the service still matches the probe's engine and network
 * generations and its start time, a phase 1 task is run inline to apply the new result before the
 * pending future completes. Otherwise the future completes with the earlier result. Phase 2
 * re-evaluates the best network. Locking on probeCache ensures that only a task whose PendingProbe
 * is still cached clears the cache and completes the future.
 */
package unnamed;

import com.garlalin.LineVpnService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;

import mobile.Mobile;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

public final class HealthCheckTask implements Function0, Runnable {
    // 0 runs the probe, 1 applies a finished probe result to the service, 2 re-reads the network
    public final int phase;
    public HealthCheckTask(LineVpnService service, ProbeTicket request,
                    JSONObject probeResult, boolean notify, long startTime) {
        // Phase 1 takes (boolean notify, long startTime) and phase 0 takes the same values as
        // (long, boolean), so swapping those two arguments changes which phase runs.
        this.phase = 1;
        this.service = service;
        this.request = request;
        this.probeResult = probeResult;
        this.startTime = startTime;
        this.notify = notify;
    }
    public HealthCheckTask(LineVpnService service, ProbeTicket request,
                    JSONObject probeResult, long startTime, boolean notify) {
        this.phase = 0;
        this.service = service;
        this.request = request;
        this.probeResult = probeResult;
        this.startTime = startTime;
        this.notify = notify;
    }
    /**
     * Phase 2, from scheduleHealthCheck: re-reads the network unless a later check has been
     * scheduled since.
     */
    public HealthCheckTask(LineVpnService service, long startTime) {
        this.phase = 2;
        this.service = service;
        this.request = null;
        this.probeResult = null;
        this.startTime = startTime;
        this.notify = false;
    }
    public final LineVpnService service;
    public final ProbeTicket request;
    public final JSONObject probeResult;
    public final boolean notify;
    public final long startTime;

    @Override
    public final void run() {
        invoke();
    }

    @Override
    public final Object invoke() {
        try {
            switch (phase) {
                case 2:
                    // Any change to lastAttemptTime cancels this check, because the test is
                    // equality rather than ordering.
                    if (service.lastAttemptTime == startTime) {
                        service.onNetworkChanged(service.findBestNetwork());
                    }
                    return kotlin.Unit.INSTANCE;
                case 0:
                {
                    LineVpnService service = this.service;
                    ProbeTicket session = this.request;
                    JSONObject previous = this.probeResult;
                    long startTime = this.startTime;
                    boolean notify = this.notify;
                    JSONObject config = service.config;
                    JSONObject result;
                    try {
                        // getString throws when the key is absent, sending control to the failure
                        // branch, so proxy is null only when config is null; an empty proxy is
                        // then probed.
                        String proxy = config != null ? config.getString("proxy") : null;
                        if (proxy == null) {
                            proxy = "";
                        }
                        // The service's bypass test on config chooses which native probe runs.
                        // Both return JSON text, and a parse failure also lands in the catch
                        // below.
                        result = new JSONObject(LineVpnService.isTelegramBypass(config)
                                ? Mobile.healthCheckYouTube(proxy, true) : Mobile.healthCheck(proxy, true));
                    } catch (Throwable th) {
                        // The failure result uses the same keys that phase 1 reads: ok is false,
                        // reason is probe_failed, and detail holds the error text.
                        JSONObject failure = new JSONObject().put("healthCheck", true).put("ok", false).put("reason", "probe_failed");
                        ScheduledExecutorService scheduledExecutorService = AppExecutors.scheduler;
                        result = failure.put("detail", AppExecutors.errorText(MessageResources.get("native.message042"), th, service.config));
                    }
                    // All six conditions must hold; if any fails, the fresh result is dropped and
                    // waiters get the earlier one.
                    if (!service.stopped && service.running && session.probe.engineGeneration == service.engineGeneration
                            && !service.waitingForNetwork && !LineVpnService.isStale(service, startTime)
                            && service.networkState.isCurrent(session.probe.networkGeneration)) {
                        Holder probeCache = service.probeCache;
                        PendingProbe pending = session.probe;
                        String resultText = result.toString();
                        // The follow-up runs inside the lock, so service state is updated before
                        // anyone waiting on the future sees the result.
                        Function0 followUp = new HealthCheckTask(service, session, result, notify, startTime);
                        synchronized (probeCache) {
                            // The test compares identity: if another probe has replaced this one,
                            // this task neither clears the cache nor completes the future.
                            if (probeCache.value == pending) {
                                probeCache.key = null;
                                probeCache.value = null;
                                try {
                                    followUp.invoke();
                                } catch (Throwable e) {
                                    ((CompletableFuture) pending.future).completeExceptionally(e);
                                    // The future fails with the same error before it propagates,
                                    // so waiters are not left pending.
                                    throw e;
                                }
                                ((CompletableFuture) pending.future).complete(resultText);
                            }
                        }
                    } else {
                        Holder probeCache = service.probeCache;
                        PendingProbe pending = session.probe;
                        // This branch answers waiters with the result passed in at construction,
                        // not the fresh one.
                        String previousText = previous.toString();
                        synchronized (probeCache) {
                            if (probeCache.value == pending) {
                                probeCache.key = null;
                                probeCache.value = null;
                                try {
                                    int mode = LineVpnService.DEFAULT_STATE;
                                } catch (Throwable th2) {
                                    ((CompletableFuture) pending.future).completeExceptionally(th2);
                                    throw th2;
                                }
                                ((CompletableFuture) pending.future).complete(previousText);
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                default:
                {
                    LineVpnService service = this.service;
                    ProbeTicket session = this.request;
                    kotlin.Unit unit = kotlin.Unit.INSTANCE;
                    // The same checks are repeated so that phase 1 does nothing once the service
                    // no longer matches the probe.
                    if (!service.stopped && service.running && session.probe.engineGeneration == service.engineGeneration
                            && !service.waitingForNetwork && !LineVpnService.isStale(service, this.startTime)
                            && service.networkState.isCurrent(session.probe.networkGeneration)) {
                        boolean optBoolean = this.probeResult.optBoolean("ok");
                        // The old value is captured before it is overwritten so the check below
                        // can detect a change in health.
                        Boolean healthy = service.healthy;
                        service.scheduleReconnectCheck(optBoolean);
                        final String b;
                        service.healthy = optBoolean;
                        // Worked case: the failure JSON from the probe gives its detail text;
                        // without detail, reason is used, and without either, probe_failed.
                        service.lastError = optBoolean ? null : this.probeResult.optString("detail", this.probeResult.optString("reason",
                                "probe_failed"));
                        if (this.notify) {
                            String str = optBoolean ? "native.message047" : "native.message048";
                            service.setStage(MessageResources.get(str));
                        }
                        // Status is refreshed only when health changed or notify is set. The
                        // notification below is posted whenever the checks pass.
                        if (!ObjectsUtil.equal(healthy, optBoolean) || this.notify) {
                            service.refreshStatus();
                        }
                        String str2 = optBoolean ? "native.message043" : "native.message044";
                        b = MessageResources.get(str2);
                        service.mainHandler.post(new ConnectionNotificationTask(service, true, b, 0));
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so the throw keyword here only marks this path as ending;
            // checked errors such as JSON exceptions propagate unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
