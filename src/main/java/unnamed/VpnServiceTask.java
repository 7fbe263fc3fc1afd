/*
 * Bundles several service jobs behind one Function0, with the job chosen by the taskId given at
 * construction. The jobs load the stored connection-alert time, read the stopped flag, schedule a
 * health probe, run the periodic maintenance tick, fetch the power manager or build helper
 * components. Case 3 is the heaviest: it checks health, retries network selection and
 * reconnection, samples traffic statistics into a bounded log, and may start a background probe,
 * all through fields of the one shared service. Any Throwable from a job is rethrown unchanged.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.garlalin.LineVpnService;

import java.util.concurrent.Future;

import mobile.Mobile;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * Runs one service job picked by taskId; any id above 5 builds a ByeDpiController.
 */
public final class VpnServiceTask implements Function0 {
    /**
     * Selects the switch branch in invoke: 0 to 5 pick named jobs, and any other value, negative
     * ones included, falls to the default.
     */
    public final int taskId;
    public final LineVpnService service;

    public VpnServiceTask(LineVpnService lineVpnService, int i) {
        this.taskId = i;
        this.service = lineVpnService;
    }

    @Override
    public final Object invoke() {
        try {
            int id = this.taskId;
            Long noAlert = null;
            // Base interval in milliseconds, used by case 2 as the default probe spacing and by
            // case 3 as the non-interactive sampling gap.
            long interval = 10000L;
            switch (id) {
                case 0:
                    {
                        Context context = this.service;
                        int defaultState = LineVpnService.DEFAULT_STATE;
                        long last = context.getSharedPreferences("connection_alert_history", 0).getLong("last", -1L);
                        Long boxedLast = last;
                        // A stored time is kept only if it is non-negative and not later than now
                        // on the elapsed clock. A value from before a reboot can exceed the
                        // current clock and is dropped; for example, stored 90000 with now 40000
                        // gives null.
                        Long lastAlertAt = last >= 0L && last <= SystemClock.elapsedRealtime() ? boxedLast : noAlert;
                        ConnectionAlertState alertState = new ConnectionAlertState();
                        alertState.lastAlertAt = lastAlertAt;
                        alertState.loaded = true;
                        return alertState;
                    }
                case 1:
                    return this.service.stopped;
                case 2:
                    {
                        LineVpnService vpn = this.service;
                        kotlin.Unit result = kotlin.Unit.INSTANCE;
                        // There is no probing while the device state reports a restriction, or
                        // while the service is stopped, not running, reconnecting or waiting for a
                        // network.
                        if (!vpn.deviceState.isRestricted()) {
                            long now = SystemClock.elapsedRealtime();
                            if (!vpn.stopped && vpn.running && !vpn.reconnecting && !vpn.waitingForNetwork) {
                                long idle = now - vpn.healthProbeTime;
                                NetworkMonitor policy = vpn.deviceState;
                                Boolean networkAvailable = vpn.healthy;
                                boolean foreground = vpn.isInteractive();
                                // The interval is 5 s unless health is known true, else 60 s with
                                // the screen off, else 30 s when not interactive, else the 10 s
                                // default. For example, healthy, screen on and interactive gives
                                // 10 s.
                                if (!ObjectsUtil.equal(networkAvailable, Boolean.TRUE)) {
                                    interval = 5000L;
                                } else if (policy.screenOff) {
                                    interval = 60000L;
                                } else if (!foreground) {
                                    interval = 30000L;
                                }
                                // Probes only once the time since healthProbeTime reaches the
                                // chosen interval.
                                if (idle >= interval) {
                                    LineVpnService.probeHealth(vpn, null, 0, 7);
                                }
                            }
                        }
                        return result;
                    }
                case 3:
                    {
                        LineVpnService vpn = this.service;
                        int defaultState = LineVpnService.DEFAULT_STATE;
                        long now = SystemClock.elapsedRealtime();
                        try {
                            if (!vpn.stopped) {
                                if (NetworkUtils.isConnected(vpn)) {
                                    // A non-null sample is posted to the main handler, so it is
                                    // handled on that looper's thread.
                                    HealthSample alert = vpn.getController().check(false, SystemClock.elapsedRealtime(), false);
                                    if (alert != null) {
                                        vpn.mainHandler.post(new DeferredCallback(23, vpn, alert));
                                    }
                                } else {
                                    // Without connectivity the controller is reset instead of
                                    // checked.
                                    vpn.getController().reset();
                                }
                            }
                        } catch (Exception e) {
                            try {
                                LineVpnService.reportError(vpn, e);
                            } catch (Throwable ignored) {}
                        }
                        // Re-selects a network at most once per 5 s while waiting for one, with
                        // the timestamp set before the call.
                        if (!vpn.stopped && vpn.wanted && vpn.waitingForNetwork && !vpn.deviceState.isRestricted()
                                && now - vpn.lastProbeTime >= 5000L) {
                            vpn.lastProbeTime = now;
                            vpn.onNetworkChanged(vpn.findBestNetwork());
                        }
                        if (vpn.isAutoReconnect()) {
                            Future pending = vpn.reconnectFuture;
                            // Keeps one reconnect attempt in flight: a new one starts only when
                            // none is pending or the previous future has completed.
                            if (pending == null || pending.isDone()) {
                                vpn.tryReconnect(MessageResources.get("native.message041"), true);
                            }
                        }
                        boolean collect;
                        if (!vpn.stopped && vpn.running && !vpn.waitingForNetwork && !vpn.deviceState.isRestricted()) {
                            PolicySetting settings = vpn.settings;
                            boolean foreground = vpn.isInteractive();
                            String mode = settings.mode;
                            // Mode "always" collects in any state and "foreground" only while
                            // interactive; any other mode collects nothing.
                            collect = ObjectsUtil.equal(mode, "always") || ObjectsUtil.equal(mode, "foreground") && foreground;
                        } else {
                            collect = false;
                        }
                        // Samples every 2 s while interactive and otherwise every 10 s, measured
                        // from reconnectTime, which this branch uses as the last sample time.
                        if (collect && now - vpn.reconnectTime >= (vpn.isInteractive() ? 2000L : interval)) {
                            vpn.reconnectTime = now;
                            String stats = Mobile.statistics();
                            // When statistics come back as the text null, the traffic text is
                            // reset and the next sample is marked as a segment start.
                            if (!ObjectsUtil.equal(stats, "null")) {
                                long currentTimeMillis = System.currentTimeMillis();
                                Number lastSample = vpn.pendingDeadline;
                                // A wall clock not ahead of the previous sample's time starts a
                                // new segment, as does the first sample after a gap.
                                boolean outOfOrder = lastSample != null && currentTimeMillis <= lastSample.longValue();
                                vpn.pendingDeadline = currentTimeMillis;
                                JSONObject sample = new JSONObject(stats).put("sampledAt", currentTimeMillis)
                                        .put("sampleId", now).put("startsSegment", vpn.firstStart || outOfOrder);
                                // The deque is locked on itself while it is appended to and
                                // trimmed, so other code that synchronises on it sees it whole.
                                synchronized (vpn.eventLog) {
                                    EventDeque samples = vpn.eventLog;
                                    samples.addLast(sample);
                                    // Keep at most 600 samples from the last ten minutes.
                                    while (true) {
                                        EventDeque current = vpn.eventLog;
                                        // Trimming drops entries from the front until both limits
                                        // hold. The new sample has sampleId equal to now and
                                        // always passes the age test, so the loop stops before the
                                        // deque is empty.
                                        if (current.size <= 600 && ((JSONObject) current.first()).getLong("sampleId")
                                                >= now - 600000L) {
                                            break;
                                        }
                                        vpn.eventLog.removeFirst();
                                    }
                                }
                                String text = sample.toString();
                                // trafficJson holds the latest sample text, and clearing
                                // firstStart lets later samples continue the segment.
                                vpn.trafficJson = text;
                                vpn.firstStart = false;
                            } else {
                                vpn.trafficJson = "null";
                                vpn.firstStart = true;
                            }
                        } else if (!collect) {
                            vpn.trafficJson = "null";
                            vpn.firstStart = true;
                        }
                        if (!vpn.stopped && vpn.running && !vpn.waitingForNetwork && !vpn.deviceState.isRestricted()) {
                            PolicySetting settings = vpn.settings;
                            boolean foreground = vpn.isInteractive();
                            // A background probe starts only in "always" mode while not
                            // interactive, when none has started yet, and at least 60 s after
                            // lastEventTime.
                            if (ObjectsUtil.equal(settings.mode, "always") && !foreground && !vpn.connectionStarted
                                    && now - vpn.lastEventTime >= 60000L) {
                                PolicySetting reportSettings = vpn.settings;
                                JSONObject profile = vpn.config;
                                // Skipped without a config; otherwise the flag and time are set
                                // before hand-off, so the next tick does not start a second probe.
                                if (profile != null) {
                                    int serverIndex = vpn.engineGeneration;
                                    int sessionId = vpn.networkState.generation;
                                    vpn.connectionStarted = true;
                                    vpn.lastEventTime = now;
                                    vpn.workerPool.execute(
                                            new ProbeRunnable(reportSettings, profile, vpn, serverIndex, sessionId));
                                }
                            }
                        }
                        return kotlin.Unit.INSTANCE;
                    }
                case 4:
                    {
                        Context context = this.service;
                        int defaultState = LineVpnService.DEFAULT_STATE;
                        return (PowerManager) context.getSystemService(PowerManager.class);
                    }
                case 5:
                    {
                        LineVpnService vpn = this.service;
                        int defaultState = LineVpnService.DEFAULT_STATE;
                        return new ServiceComponent(vpn);
                    }
                default:
                    {
                        LineVpnService vpn = this.service;
                        int defaultState = LineVpnService.DEFAULT_STATE;
                        return new ByeDpiController(vpn);
                    }
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throw passes the object as it is; the
        // declared RuntimeException return lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
