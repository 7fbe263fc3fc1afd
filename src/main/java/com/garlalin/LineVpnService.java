/*
 * Runs the VPN: it builds a TUN interface, gives the native Mobile engine its own duplicate of
 * that descriptor, and can also start a ByeDpi helper process and a native Telegram proxy.
 * startEngine records the config and runs EngineStartTask. launchEngine builds the tunnel and
 * starts the engine, tryReconnect runs it again on the best network, and stopEngine or onDestroy
 * tear everything down. Volatile flags (stopped, wanted, starting, running, reconnecting,
 * waitingForNetwork, healthy, lastError) are shared across threads and feed computeState and
 * statusJson. engineGeneration and networkState.generation stamp probes and reconnect checks, so
 * work begun for an earlier engine or network is not taken as current. Status changes are posted
 * to mainHandler so notification work runs on the main thread.
 */
package com.garlalin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AtomicFile;

import io.github.valnesfjord.tgwsproxyrs.NativeProxy;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import mobile.Mobile;
import mobile.Platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressFilter;
import unnamed.AppPolicy;
import unnamed.ArrayUtils;
import unnamed.ByeDpiController;
import unnamed.ByeDpiProcess;
import unnamed.CacheEntry;
import unnamed.CachedResult;
import unnamed.CidrRange;
import unnamed.CidrUtils;
import unnamed.CompletionCallback;
import unnamed.ConfigStore;
import unnamed.ConnectionAlertState;
import unnamed.ConnectionNotificationTask;
import unnamed.ConnectionStatus;
import unnamed.DeferredCallback;
import unnamed.DelayedAction;
import unnamed.DelayedStartTask;
import unnamed.EmptyLists;
import unnamed.EmptySets;
import unnamed.EncoderRegistry;
import unnamed.EngineStartTask;
import unnamed.EventDeque;
import unnamed.AppExecutors;
import unnamed.FailureResult;
import unnamed.FileUtils;
import unnamed.Formatter;
import unnamed.Formatting;
import unnamed.HealthCheckTask;
import unnamed.HealthSample;
import unnamed.Holder;
import unnamed.IntIterator;
import unnamed.IntRange;
import unnamed.LazyValue;
import unnamed.ListSupport;
import unnamed.Lists;
import unnamed.Logger;
import unnamed.MapEntry;
import unnamed.MarkerFile;
import unnamed.MessageHandler;
import unnamed.MessageResources;
import unnamed.NetworkChange;
import unnamed.NetworkChangeCallback;
import unnamed.NetworkMonitor;
import unnamed.NetworkState;
import unnamed.NetworkUtils;
import unnamed.NotificationBuilders;
import unnamed.NotificationSnapshot;
import unnamed.NotificationText;
import unnamed.ObjectsUtil;
import unnamed.PendingProbe;
import unnamed.PolicyException;
import unnamed.PolicyResult;
import unnamed.PolicySetting;
import unnamed.ProbeCancelCallback;
import unnamed.ProbeReply;
import unnamed.ProbeTicket;
import unnamed.ProbeTimeoutTask;
import unnamed.ProtectSocketListener;
import unnamed.RangeUtils;
import unnamed.ReconnectBackoff;
import unnamed.ReliabilityHelper;
import unnamed.ReplyTask;
import unnamed.ResultUtils;
import unnamed.RuleParser;
import unnamed.ScreenReceiver;
import unnamed.ServiceAction;
import unnamed.ServiceComponent;
import unnamed.Strings;
import unnamed.TextCharsets;
import unnamed.TimedCache;
import unnamed.VpnConsent;
import unnamed.VpnServiceTask;

/**
 * Implements Platform so the native engine can call packageName and protectSocket back on this
 * instance; launchEngine registers it through Mobile.setPlatform before every start.
 */
public final class LineVpnService extends VpnService implements Platform {
    private static final int NOTIFICATION_ID = 11;
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_PREPARE = "prepare";
    private static final String ACTION_BIND_ENGINE = "com.garlalin.BIND_ENGINE";
    private static final String EXTRA_TEST = "test";

    public static final int DEFAULT_STATE;
    /**
     * Set by buildTunnel when the app policy cannot be applied. While it is true, isAutoReconnect
     * reports false, so a config that cannot work is not retried in a loop. startEngine clears it.
     */
    public boolean reconnectSuppressed;
    public volatile boolean reconnecting;
    public volatile boolean stopped;
    public volatile boolean wanted;
    public volatile boolean starting;
    public volatile boolean testing;
    public volatile boolean running;
    public volatile boolean guard;
    /**
     * Any non-null value makes computeState report PROBLEM until startEngine clears it.
     */
    public volatile String lastError;
    public ByeDpiProcess byeDpiHandle;
    /**
     * launchEngine increments this on every start. probeHealth and isReconnectAllowed compare
     * against it so that a probe or check begun for an older engine is not reused.
     */
    public volatile int engineGeneration;
    /**
     * The service owns this descriptor. launchEngine replaces it only after the new one is
     * established, and stopEngine and onDestroy close it.
     */
    public ParcelFileDescriptor tunnelFd;
    public volatile JSONObject config;
    public String statusText;
    public NetworkChangeCallback networkCallback;
    public ScheduledFuture probeFuture;
    public ScheduledFuture networkPollFuture;
    public ScheduledFuture reconnectFuture;
    public Network underlyingNetwork;
    public volatile boolean waitingForNetwork;
    /**
     * Has three states. null means not yet known, which computeState shows as DISCONNECTED rather
     * than CONNECTED. FALSE forces PROBLEM. Only TRUE allows CONNECTED.
     */
    public volatile Boolean healthy;
    public ScreenReceiver screenReceiver;
    public volatile boolean screenOn;
    public Long pendingDeadline;
    public boolean connectionStarted;
    /**
     * The last comma-joined list pushed to the engine. It suppresses repeated pushes in
     * updateDnsServers and is part of the network signature in onNetworkChanged.
     */
    public String lastDnsServers;
    /**
     * The DelayedStartTask that scheduleDelayedStart has currently posted on mainHandler. It is
     * kept so that a new schedule, a stop or onDestroy can remove it.
     */
    public DelayedStartTask pendingRunnable;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ScheduledExecutorService scheduler = AppExecutors.scheduler;
    /**
     * Volatile and not final because stopEngine shuts both pools down and startEngine then swaps
     * in fresh ones. The shared scheduler above is never shut down here.
     */
    public volatile ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(2);
    public volatile ExecutorService workerPool = Executors.newFixedThreadPool(2);
    public final LinkedHashMap pendingCalls = new LinkedHashMap<>();
    /**
     * Holds the NotificationSnapshot whose start time drives the uptime shown in the title. It is
     * guarded by its own monitor because buildNotification can run off the main thread.
     */
    public final Holder notificationCache = new Holder(7, false);
    public final ServiceAction notificationRefresher = new ServiceAction(this, 16);
    /**
     * Holds the single PendingProbe shared by concurrent probeHealth callers. Clearing it, as
     * launchEngine, markUnhealthy and stopEngine do, forces the next caller to start a fresh
     * probe.
     */
    public final Holder probeCache = new Holder(24, false);
    public long lastProbeTime = -5000L;
    public final NetworkState networkState = new NetworkState();
    public final LazyValue powerManagerLazy = new LazyValue(new VpnServiceTask(this, 4));
    public volatile PolicySetting settings = new PolicySetting();
    public volatile long healthProbeTime = -60000L;
    public long reconnectTime = -10000L;
    public long lastEventTime = -60000L;
    public final EventDeque eventLog = new EventDeque();
    /**
     * Maps (direct flag, lowercased host) to a CacheEntry with an elapsed-realtime expiry.
     * measureSiteCached reads and writes it only while holding the cache's monitor.
     */
    public final TimedCache measureCache = new TimedCache(1);
    public volatile NetworkMonitor deviceState = new NetworkMonitor(false, false, false);
    public final ReconnectBackoff reconnectBackoff = new ReconnectBackoff();
    /**
     * The base wait in seconds before a backoff attempt. It is used both when the first failure is
     * recorded and when a failed reconnect schedules its retry.
     */
    public final int reconnectDelaySeconds = 5;
    /**
     * Starts one second before zero elapsed time, so the first scheduleHealthCheck always passes
     * the one-second throttle.
     */
    public long lastAttemptTime = -1000L;
    public volatile String stage = MessageResources.get("native.message020");
    /**
     * Raw JSON text rather than an object. statusJson wraps it to parse it, so it must always hold
     * a valid JSON value; launchEngine and stopEngine reset it to the literal null.
     */
    public volatile String trafficJson = "null";
    public final EventDeque probeLock = new EventDeque();
    public boolean firstStart = true;
    public final LazyValue telegramProxyLazy = new LazyValue(new VpnServiceTask(this, 5));
    public final LazyValue byeDpiLazy = new LazyValue(new VpnServiceTask(this, 6));
    public final LazyValue controllerLazy = new LazyValue(new VpnServiceTask(this, 0));
    /**
     * The binder handed out by onBind for the engine bind action. Its messages are handled by
     * MessageHandler on the main looper.
     */
    public final Messenger engineMessenger = new Messenger(
        new Handler(Looper.getMainLooper(), new MessageHandler(1, this)));

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * True only when the service is running, not stopped, not waiting for network and not
     * restricted, and the settings field is still the very object the caller captured (identity,
     * not equality). The mode must also be "always", the screen not interactive, and both stamps
     * must still match the current engine and network generations. Example: if onCreate or the UI
     * replaced settings, or launchEngine ran since the caller took its values, the result is
     * false.
     */
    public static final boolean isReconnectAllowed(LineVpnService service, PolicySetting libSwitch,
            int mode, int networkGeneration) {
        if (!service.stopped && service.running && !service.waitingForNetwork
            && !service.deviceState.isRestricted() && service.settings == libSwitch) {
            PolicySetting current = service.settings;
            boolean interactive = service.isInteractive();
            if (ObjectsUtil.equal(current.mode, "always") && !interactive
                && mode == service.engineGeneration && service.networkState.isCurrent(networkGeneration)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts instead of running inline, so the notification task always runs on the main thread,
     * whichever thread reports.
     */
    public static void postStatus(LineVpnService service, String message) {
        service.mainHandler.post(new ConnectionNotificationTask(service, false, message, 0));
    }

    /**
     * bypassHealth wins when present; otherwise the telegram flag decides. Example:
     * {telegram:true} gives true, {telegram:true, bypassHealth:false} gives false, and a null
     * object gives false.
     */
    public static boolean isTelegramBypass(JSONObject json) {
        return json != null && json.optBoolean("bypassHealth", json.optBoolean("telegram"));
    }

    /**
     * Removes the task that scheduleDelayedStart posted and forgets it. With nothing pending it
     * only leaves the field null.
     */
    public static void clearPendingReconnect(LineVpnService service) {
        DelayedStartTask pending = service.pendingRunnable;
        if (pending != null) {
            service.mainHandler.removeCallbacks(pending);
        }
        service.pendingRunnable = null;
    }

    /**
     * Ignored once stopped, so failures from work cancelled by a stop cannot mark a stopped
     * service unhealthy. Otherwise it records the error text built with the current config, sets
     * healthy to FALSE and refreshes both the status and the notification.
     */
    public static final void reportError(LineVpnService service, Exception e) {
        if (service.stopped) {
            return;
        }
        service.lastError = AppExecutors.errorText(
            MessageResources.get("native.message042"), e, service.config);
        service.healthy = Boolean.FALSE;
        service.refreshStatus();
        postStatus(service, MessageResources.get("native.message045"));
    }

    public static final void postRefresh(LineVpnService service) {
        service.mainHandler.post(new ServiceAction(service, 1));
    }

    /**
     * A missing key, or a value that is not an array, yields the shared EmptyLists.list rather
     * than null, so callers such as buildTunnel can call isEmpty on the result directly.
     */
    public static final List optStringList(JSONObject json, String key) throws JSONException {
        JSONArray arr = json.optJSONArray(key);
        ArrayList result;
        if (arr != null) {
            IntRange range = RangeUtils.until(0, arr.length());
            result = new ArrayList<>(ListSupport.capacityOf(range));
            IntIterator iterator = (IntIterator) range.iterator();
            while (iterator.hasMore) {
                result.add(arr.getString(iterator.nextInt()));
            }
        } else {
            result = null;
        }
        if (result == null) {
            return EmptyLists.list;
        }
        return result;
    }

    /**
     * Starts, or joins, one shared health probe and optionally answers a Messenger once it
     * completes. Callers that arrive while a probe for the same engine and network generations is
     * pending attach to that probe instead of launching another. Each new probe gets a 6-second
     * timeout on mainHandler and its HealthCheckTask on scheduledPool.
     */
    public static void probeHealth(
        LineVpnService service,
        Messenger replyTo,
        int requestId,
        int flags) throws JSONException {

        // Bits of flags override the arguments. Bit 1 set turns forceRefresh off, bit 2 drops the
        // reply Messenger, and bit 4 zeroes the request id. Example: tryReconnect passes 6, which
        // gives no Messenger, id 0 and forceRefresh true.
        boolean forceRefresh = (flags & 1) == 0;
        Messenger ignoredMessenger = ((flags & 2) != 0) ? null : replyTo;
        int callbackRequestId = ((flags & 4) != 0) ? 0 : requestId;

        // One reply object is shared by every path. It is used when the service cannot probe now,
        // and it is handed to the timeout and check tasks as their cancelled answer.
        JSONObject cancelledReply = new JSONObject()
            .put("healthCheck", true)
            .put("ok", false)
            .put("reason", "probe_cancelled");

        // Probing is skipped while stopped, not running, reconnecting, waiting for a network or
        // restricted. In that case only a waiting Messenger gets the cancelled reply.
        if (!service.stopped && service.running && !service.reconnecting
            && !service.waitingForNetwork && !service.deviceState.isRestricted()) {
            ProbeTicket probeTicket;
            Holder holder = service.probeCache;
            int currentGeneration = service.engineGeneration;
            int currentNetworkGeneration = service.networkState.generation;
            // Reuse the running probe when engine and network are unchanged
            synchronized (holder) {
                PendingProbe existing = (PendingProbe) holder.value;
                if (existing != null
                    && existing.engineGeneration == currentGeneration
                    && existing.networkGeneration == currentNetworkGeneration) {
                    probeTicket = new ProbeTicket(existing, false);
                } else {
                    // An outdated probe is dropped from the holder before the new one is stored,
                    // so a caller never joins a probe for an older engine or network.
                    if (existing != null) {
                        holder.clear();
                    }
                    PendingProbe fresh = new PendingProbe(currentGeneration, currentNetworkGeneration);
                    holder.value = fresh;
                    probeTicket = new ProbeTicket(fresh, true);
                }
            }

            // Every caller with a Messenger registers its own completion, including callers that
            // joined an existing probe, so each one gets exactly the reply for its own request id.
            if (ignoredMessenger != null) {
                CompletableFuture future = (CompletableFuture) probeTicket.probe.future;
                ProbeReply reply = new ProbeReply(service, ignoredMessenger, callbackRequestId, cancelledReply);
                future.whenComplete(new CompletionCallback(reply, 0));
            }

            // Only the caller that created the probe starts the work. Joiners return after
            // attaching their reply.
            if (probeTicket.created) {
                service.healthProbeTime = SystemClock.elapsedRealtime();
                // The difference between elapsed realtime and uptime grows only while the device
                // sleeps. isStale later compares against this value to detect a sleep of a second
                // or more during the probe.
                long uptimeDiff = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();

                ProbeTimeoutTask timeoutTask = new ProbeTimeoutTask(
                    service, probeTicket, cancelledReply, uptimeDiff);
                // If the check has not finished within 6 seconds, ProbeTimeoutTask gets the ticket
                // and the cancelled reply.
                service.mainHandler.postDelayed(timeoutTask, 6000L);

                CompletableFuture future = (CompletableFuture) probeTicket.probe.future;
                ProbeCancelCallback cancelCallback = new ProbeCancelCallback(service, timeoutTask);
                // Completing the probe's future removes or neutralises the pending timeout through
                // ProbeCancelCallback, so a finished probe is not also reported as timed out.
                future.whenComplete(new CompletionCallback(cancelCallback, 1));

                service.scheduledPool.execute(
                    new HealthCheckTask(service, probeTicket, cancelledReply, uptimeDiff, forceRefresh));
                return;
            }
        } else if (ignoredMessenger != null) {
            replyToMessenger(service, ignoredMessenger, callbackRequestId, cancelledReply, null, 8);
        }
    }

    /**
     * True when the device is now restricted, or when the sleep offset has grown by 1000 ms or
     * more since staleUptime was taken. Example: an offset of 5000 at capture and 6200 now gives
     * true.
     */
    public static final boolean isStale(LineVpnService service, long staleUptime) {
        NetworkMonitor state = service.deviceState;
        long nowUptime = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
        return state.isRestricted() || nowUptime - staleUptime >= 1000L;
    }

    /**
     * Flag bit 4 drops the JSON payload and bit 8 drops the error text. The reply is always posted
     * to the main thread as a ReplyTask.
     */
    public static void replyToMessenger(LineVpnService service, Messenger messenger,
            int requestId, JSONObject reply, String errorMsg, int flags) {
        JSONObject payload = (flags & 4) != 0 ? null : reply;
        String finalError = (flags & 8) != 0 ? null : errorMsg;
        service.mainHandler.post(new ReplyTask(
            messenger, requestId, service, payload, finalError));
    }

    /**
     * Runs only while the connection is wanted, not stopping or starting, and not restricted. A
     * forced call first marks the service unhealthy and skips the throttle. Otherwise at most one
     * HealthCheckTask starts per second. Example: calls at 10000 ms and 10600 ms start only the
     * first.
     */
    public final void scheduleHealthCheck(boolean force) {
        if (!stopped && wanted && !starting && !deviceState.isRestricted()) {
            long healthCheckTime = SystemClock.elapsedRealtime();
            if (force) {
                markUnhealthy();
            }
            if (force || healthCheckTime - lastAttemptTime >= 1000L) {
                lastAttemptTime = healthCheckTime;
                scheduler.execute(new HealthCheckTask(this, healthCheckTime));
            }
        }
    }

    public final JSONObject statusJson() {
        try {
            // Key names do not all follow the field names. "active" reports the wanted flag, while
            // "wanted" reports whether VPN consent has been prepared.
            JSONObject status = new JSONObject()
                .put("active", wanted)
                .put("running", running)
                .put("starting", starting)
                .put("testing", testing)
                .put("wanted", VpnConsent.isPrepared(this))
                .put("guard", guard)
                .put("stage", stage)
                .put("error", lastError)
                .put("pid", android.os.Process.myPid())
                .put("reconnecting", reconnecting)
                .put("engineGeneration", engineGeneration)
                .put("networkGeneration", networkState.generation)
                .put("autoReconnect", isAutoReconnect())
                .put("lockdown", isLockdownEnabled())
                .put("healthy", healthy)
                .put("waitingForNetwork", waitingForNetwork);

            // Example: a next attempt 1500 ms away gives (1500+999)/1000 = 2 seconds. A past
            // deadline is clamped to 0, and a service without auto-reconnect or without a pending
            // attempt reports null.
            Long retryInSeconds = null;
            Long nextAttempt;
            if (isAutoReconnect() && (nextAttempt = reconnectBackoff.nextAttempt) != null) {
                long delayMs = nextAttempt - SystemClock.elapsedRealtime();
                if (delayMs < 0L) delayMs = 0L;
                retryInSeconds = (delayMs + 999L) / 1000L;
            }

            String telegramProxyUrl = null;
            // The proxy link is only offered while the native proxy is listening and launchEngine
            // has stored a secret that already carries its prefix.
            String secret = ((ServiceComponent) telegramProxyLazy.getValue()).secret;
            if (secret != null && NativeProxy.INSTANCE.getListening()) {
                telegramProxyUrl = "tg://proxy?server=127.0.0.1&port=21443&secret=".concat(secret);
            }

            String localProxy = null;
            JSONObject cfg = config;
            if (cfg != null) localProxy = cfg.optString("localProxy");

            // Wrapping trafficJson as the value of a one-key object lets any JSON value, including
            // the initial literal null, be parsed and placed in the status unchanged.
            Object trafficValue = new JSONObject(
                EncoderRegistry.concat("{\"value\":", trafficJson, "}")).opt("value");

            return status
                .put("retryInSeconds", retryInSeconds)
                .put("telegramProxy", telegramProxyUrl)
                .put("localProxy", localProxy)
                .put("traffic", trafficValue);
        } catch (Throwable t) {
            // Turns any failure, checked or not, into an unchecked throw without wrapping it, so
            // callers see the original exception type.
            throw sneakyThrow(t);
        }
    }

    /**
     * Records a new config and starts the engine asynchronously. The state is reset, the pools are
     * revived after a stop, a 20-second DelayedStartTask is posted, and EngineStartTask runs on
     * the shared scheduler. Flags are set before the task is queued so the status reads as
     * starting at once.
     */
    public final void startEngine(JSONObject config, Messenger replyTo, int requestId) throws JSONException {
        testing = false;
        getController().reset();
        reconnectBackoff.reset();

        // Unless the caller set it, requiresSystemDns is derived from the mihomo config. It is
        // false only when dns.enhanced-mode is exactly "fake-ip". A missing dns section,
        // unparseable mihomo text or any other mode gives true.
        if (!config.has("requiresSystemDns")) {
            Object enhancedMode;
            try {
                JSONObject dns = new JSONObject(config.optString("mihomo")).optJSONObject("dns");
                if (dns != null) {
                    enhancedMode = dns.optString("enhanced-mode");
                } else {
                    enhancedMode = null;
                }
            } catch (Throwable e) {
                enhancedMode = new FailureResult(e);
            }
            config.put("requiresSystemDns", !ObjectsUtil.equal(
                (String) (enhancedMode instanceof FailureResult ? null : enhancedMode), "fake-ip"));
        }

        starting = true;
        stopped = false;
        // A stop shut the pools; a start on the same instance gets new ones
        if (workerPool.isShutdown()) {
            scheduledPool = Executors.newScheduledThreadPool(2);
            workerPool = Executors.newFixedThreadPool(2);
        }
        this.config = config;
        lastError = null;
        healthy = null;
        reconnectSuppressed = false;
        setStage(MessageResources.get("native.message031"));

        // Replaces any earlier pending start task before the engine work is queued.
        scheduleDelayedStart(20000L, replyTo, requestId);
        scheduler.execute(new EngineStartTask(this, config, replyTo, requestId, 3));
    }

    /**
     * Stops any running engine and helper, optionally builds a fresh tunnel, then starts the
     * helper, the engine and the optional Telegram proxy. It throws if config is missing or a stop
     * arrives midway. running becomes true only after Mobile.start returns.
     */
    public final void launchEngine(boolean establishTunnel) throws PackageManager.NameNotFoundException,
            IOException, InterruptedException, JSONException {
        probeCache.clear();
        // Bumped before anything starts, so a probe or reconnect check stamped with the old value
        // no longer matches.
        engineGeneration++;
        trafficJson = "null";
        firstStart = true;

        JSONObject cfg = config;
        if (cfg == null) {
            throw new IllegalStateException(MessageResources.get("native.message040").toString());
        }

        // The platform is registered before Mobile.start so the engine's socket-protect and
        // package lookups reach this instance.
        Mobile.setPlatform(this);
        if (running) {
            Mobile.stop();
        }

        ByeDpiProcess oldHandle = byeDpiHandle;
        if (oldHandle != null) oldHandle.close();
        byeDpiHandle = null;
        running = false;
        healthy = null;

        if (establishTunnel) {
            if (stopped) {
                throw new IllegalStateException(MessageResources.get("native.message032").toString());
            }
            // The new tunnel is established before the old descriptor is closed, and the field
            // already points at the new one when the close happens.
            ParcelFileDescriptor oldTunnelFd = tunnelFd;
            tunnelFd = buildTunnel(cfg);
            if (oldTunnelFd != null) {
                oldTunnelFd.close();
            }
        }

        // Checked again after the possibly slow tunnel build, so a stop that arrived meanwhile
        // prevents the engine from starting.
        if (stopped) {
            throw new IllegalStateException(MessageResources.get("native.message032").toString());
        }

        ParcelFileDescriptor dup = null;
        try {
            JSONObject byeDpi = cfg.optJSONObject("byeDpi");
            if (byeDpi != null) {
                ByeDpiController controller = (ByeDpiController) byeDpiLazy.getValue();
                byeDpiHandle = controller.startProcess(
                    byeDpi.getInt("strategy"),
                    byeDpi.getInt("port"),
                    byeDpi.getString("password"),
                    byeDpi.optBoolean("udp"),
                    new ProtectSocketListener(this, 0));
            }

            ParcelFileDescriptor readFd = tunnelFd;
            // The engine takes ownership of its own duplicate of the tunnel descriptor once started
            dup = ParcelFileDescriptor.dup(readFd.getFileDescriptor());

            String mihomo = cfg.getString("mihomo");
            String xray = cfg.optString("xray");
            File baseDir = getFilesDir();
            String enginePath = FileUtils.child(baseDir, "engine").getAbsolutePath();
            Mobile.start(mihomo, xray, enginePath, dup.getFd());
            // After a successful start the duplicate is detached, so closing the
            // ParcelFileDescriptor can no longer close the descriptor the engine now uses.
            dup.detachFd();
        } catch (Throwable t) {
            // On any failure the helper process and the engine's unused descriptor are closed and
            // running stays false, so no half-started pair is left behind.
            if (dup != null) dup.close();
            ByeDpiProcess failedHandle = byeDpiHandle;
            if (failedHandle != null) failedHandle.close();
            byeDpiHandle = null;
            throw t;
        }
        running = true;

        // Telegram proxy setup
        telegram:
        {
            // Only an http URL on loopback with a positive port and only characters from the
            // allowed set is passed on to the proxy command line; anything else skips the proxy
            // without failing the start.
            if (cfg.optBoolean("telegram")) {
                ServiceComponent telegramProxy = (ServiceComponent) telegramProxyLazy.getValue();
                String localProxy = cfg.optString("localProxy");

                Uri uri = Uri.parse(localProxy);
                if (ObjectsUtil.equal(uri.getScheme(), "http")) {
                    if (ObjectsUtil.equal(uri.getHost(), "127.0.0.1")) {
                        if (uri.getPort() > 0) {
                            // Only a plain loopback proxy URL reaches the native command line
                            Pattern safetyPattern = Pattern.compile("[a-zA-Z0-9_.:/@%~-]+");
                            if (safetyPattern.matcher(localProxy).matches()) {
                                // A LinkageError, as from a native library that cannot be loaded,
                                // is swallowed, so the engine stays up without the proxy.
                                try {
                                    // Nothing is done if a secret is already set and the native
                                    // proxy reports it is running, so repeated launches do not
                                    // start a second proxy.
                                    if (telegramProxy.secret == null || !NativeProxy.nativeIsRunning()) {
                                        SharedPreferences prefs = telegramProxy.context
                                            .getSharedPreferences("telegram_proxy", 0);
                                        String savedSecret = prefs.getString("secret", null);
                                        // A saved secret is reused only if it is exactly 32
                                        // characters from 0-9 and a-f. Otherwise 16 fresh random
                                        // bytes are each formatted and concatenated into a new
                                        // one.
                                        if (savedSecret == null || !savedSecret.matches("[0-9a-f]{32}")) {
                                            savedSecret = null;
                                        }
                                        if (savedSecret == null) {
                                            byte[] secretBytes = new byte[16];
                                            new SecureRandom().nextBytes(secretBytes);
                                            Formatting formatter = new Formatter(9);
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("");
                                            for (byte b : secretBytes) {
                                                sb.append((CharSequence) formatter.format(Byte.valueOf(b)));
                                            }
                                            sb.append("");
                                            savedSecret = sb.toString();
                                            // If the new secret cannot be committed, the labeled
                                            // break skips starting the proxy, so a secret that was
                                            // never stored is never used.
                                            if (!prefs.edit().putString("secret", savedSecret).commit()) {
                                                break telegram;
                                            }
                                        }
                                        String cmd = "--host 127.0.0.1 --port 21443 --link-ip 127.0.0.1 --quiet --pool-size 0 --pinned-upstream ws,tcp --secret dd" + savedSecret + " --outbound-proxy " + localProxy;

                                        // The secret is recorded only when nativeStart returns
                                        // null. Any other return leaves it null, and statusJson
                                        // then offers no proxy link.
                                        if (NativeProxy.nativeStart(cmd) == null) {
                                            telegramProxy.secret = "dd".concat(savedSecret);
                                        }
                                    }
                                } catch (LinkageError ignored) {}
                            }
                        }
                    }
                }
            }
        }

        // A successful launch clears any backoff and arms it, so scheduleReconnectCheck starts
        // counting failures from here.
        ReconnectBackoff backoff = this.reconnectBackoff;
        synchronized (backoff) {
            backoff.reset();
            backoff.armed = true;
        }

        // A network change seen before this launch is now covered by it. The restart flag stays
        // set only while the service is still waiting for a network.
        NetworkState state = this.networkState;
        if (!state.waiting) {
            state.restartPending = false;
        }
    }

    /**
     * Tears down the engine side. With keepForeground false it also clears the connection-wanted
     * marker and leaves the foreground. A second call on a stopped service only does that last
     * part, so stopping twice does not repeat the teardown.
     */
    public final void stopEngine(boolean keepForeground) {
        Object result = kotlin.Unit.INSTANCE;

        if (stopped) {
            // The marker write and the reports share the same result variable, so a failure is
            // reported once and does not stop the service from leaving the foreground.
            if (!keepForeground) {
                try {
                    File baseDir = getFilesDir();
                    File f = FileUtils.child(baseDir, "connection-wanted");
                    new MarkerFile(19, f).set(false);
                } catch (Throwable t) {
                    result = new FailureResult(t);
                }
                Throwable error = ResultUtils.exceptionOrNull(result);
                if (error != null) {
                    ReliabilityHelper.report(this, error);
                }
                stopForeground(1);
                stopSelf();
            }
            return;
        }

        // The flags are cleared first, so work still running elsewhere sees stopped and, like
        // reportError, stops reporting or launching.
        stopped = true;
        starting = false;
        wanted = false;
        running = false;
        guard = false;

        // The native proxy is stopped only when launchEngine recorded a secret, which it does only
        // after a successful nativeStart.
        ServiceComponent telegramProxy = (ServiceComponent) telegramProxyLazy.getValue();
        if (telegramProxy.secret != null) {
            telegramProxy.secret = null;
            NativeProxy.nativeStop();
        }

        probeCache.clear();
        mainHandler.removeCallbacks(notificationRefresher);
        getController().reset();
        reconnectBackoff.reset();
        reconnecting = false;

        // Cancels the notification with id 12, the same id reportAlert uses for its connection
        // alerts.
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.cancel(12);

        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = null;
        stage = MessageResources.get("native.message008");
        trafficJson = "null";

        // Cancel scheduled futures
        Future probe = probeFuture;
        if (probe != null) probe.cancel(true);
        Future networkPoll = networkPollFuture;
        if (networkPoll != null) networkPoll.cancel(true);
        Future reconnect = reconnectFuture;
        if (reconnect != null) reconnect.cancel(true);

        // After shutdownNow these two pools reject every new task until startEngine replaces them,
        // and the network callback goes so that startMonitoring registers and schedules anew.
        scheduledPool.shutdownNow();
        workerPool.shutdownNow();
        // Unregistering a callback that was already unregistered is avoided by nulling the field
        // before the call.
        NetworkChangeCallback callback = networkCallback;
        networkCallback = null;
        if (callback != null) getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);

        // A close failure is kept as lastError instead of aborting the rest of the teardown.
        try {
            ParcelFileDescriptor fd = tunnelFd;
            if (fd != null) fd.close();
        } catch (Throwable t) {
            lastError = AppExecutors.errorText(
                MessageResources.get("native.message053"), t, null);
        }
        tunnelFd = null;

        if (!keepForeground) {
            try {
                File baseDir = getFilesDir();
                File f = FileUtils.child(baseDir, "connection-wanted");
                new MarkerFile(19, f).set(false);
            } catch (Throwable t) {
                result = new FailureResult(t);
            }
            Throwable error = ResultUtils.exceptionOrNull(result);
            if (error != null) {
                ReliabilityHelper.report(this, error);
            }
        }

        refreshStatus();
        if (!keepForeground) {
            stopForeground(1);
            stopSelf();
        }
        // DelayedAction is posted 50 ms later, after the service has been asked to stop itself.
        mainHandler.postDelayed(new DelayedAction(4), 50L);
    }

    /**
     * Reads the DNS servers of the given network, keeps the addresses AddressFilter accepts,
     * normalizes them and pushes the comma-joined list to the engine. A null network or missing
     * link properties yields an empty source list.
     */
    public final void updateDnsServers(Network network) {
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        List<InetAddress> dnsSources = null;
        if (network != null) {
            LinkProperties lp = cm.getLinkProperties(network);
            if (lp != null) {
                dnsSources = lp.getDnsServers();
            }
        }

        Iterable filtered = Lists.filter(dnsSources == null ? EmptyLists.list : dnsSources,
            new AddressFilter(3));

        ArrayList normalized = new ArrayList<>();
        for (Object addr : filtered) {
            String hostAddr = ((InetAddress) addr).getHostAddress();
            String normalizedAddr = hostAddr != null
                ? Strings.normalizeAddress(hostAddr)
                : null;
            // Addresses whose text or normalized form is null are dropped rather than passed on as
            // empty entries.
            if (normalizedAddr != null) {
                normalized.add(normalizedAddr);
            }
        }

        String joined = Lists.joinToString(normalized, ",", null, null,
            new Formatter(4), 30);
        // The engine is called only when the joined list differs from the previous one, so
        // repeated callbacks for the same network cost nothing.
        if (!joined.equals(lastDnsServers)) {
            Mobile.setDnsServers(joined);
            lastDnsServers = joined;
        }
    }

    /**
     * Also queues a status refresh, so every stage change reaches the notification.
     */
    public final void setStage(String text) {
        stage = text;
        refreshStatus();
    }

    /**
     * At most one delayed start is pending: the previous task is removed before the new one is
     * posted and remembered.
     */
    public final void scheduleDelayedStart(long delayMs, Messenger replyTo, int requestId) {
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        DelayedStartTask task = new DelayedStartTask(this, delayMs, replyTo, requestId);
        mainHandler.postDelayed(task, delayMs);
        pendingRunnable = task;
    }

    /**
     * Picks the candidate network with the highest score. Only the first candidate's score is
     * carried forward, and a later one replaces it only with a strictly higher score, so ties keep
     * the earlier network. A single candidate is returned without scoring, and no candidate gives
     * null.
     */
    public final Network findBestNetwork() {
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        Network[] allNetworks = cm.getAllNetworks();

        ArrayList candidates = new ArrayList<>();
        for (Network network : allNetworks) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            MapEntry pair = null;
            // Only networks that are not VPNs and provide internet
            if (nc != null && nc.hasCapability(15) && nc.hasCapability(12)) {
                pair = new MapEntry(network, nc);
            }
            if (pair != null) {
                candidates.add(pair);
            }
        }

        Iterator iterator = candidates.iterator();
        Object best = null;
        if (iterator.hasNext()) {
            best = iterator.next();
            if (iterator.hasNext()) {
                MapEntry bestEntry = (MapEntry) best;
                Network bestNetwork = (Network) bestEntry.first;
                NetworkCapabilities bestNc = (NetworkCapabilities) bestEntry.second;
                LinkProperties bestLp = cm.getLinkProperties(bestNetwork);
                Collection bestDns = bestLp != null ? bestLp.getDnsServers() : null;
                boolean bestNoDns = bestDns == null || bestDns.isEmpty();

                // The weights 8, 4, 2 and 1 add to at most 15, so the -16 penalty for lacking DNS
                // while system DNS is required always loses. Example: a no-DNS network scores at
                // most -5, while any network with DNS scores at least 4.
                int bestScore = (needsSystemDns() && bestNoDns ? -16 : 0)
                    + (bestNc.hasCapability(16) ? 8 : 0)
                    + (!bestNoDns ? 4 : 0)
                    + (bestNc.hasCapability(11) ? 2 : 0)
                    + (bestNc.hasTransport(1) || bestNc.hasTransport(3) ? 1 : 0);

                do {
                    Object next = iterator.next();
                    MapEntry nextEntry = (MapEntry) next;
                    Network nextNetwork = (Network) nextEntry.first;
                    NetworkCapabilities nextNc = (NetworkCapabilities) nextEntry.second;
                    LinkProperties nextLp = cm.getLinkProperties(nextNetwork);
                    Collection nextDns = nextLp != null ? nextLp.getDnsServers() : null;
                    boolean nextNoDns = nextDns == null || nextDns.isEmpty();

                    int nextScore = (needsSystemDns() && nextNoDns ? -16 : 0)
                        + (nextNc.hasCapability(16) ? 8 : 0)
                        + (!nextNoDns ? 4 : 0)
                        + (nextNc.hasCapability(11) ? 2 : 0)
                        + (nextNc.hasTransport(1) || nextNc.hasTransport(3) ? 1 : 0);

                    if (bestScore < nextScore) {
                        best = next;
                        bestScore = nextScore;
                    }
                } while (iterator.hasNext());
            }
        }

        MapEntry finalBest = (MapEntry) best;
        return finalBest != null ? (Network) finalBest.first : null;
    }

    /**
     * Builds and establishes the TUN interface with the configured app policy and routes. It
     * throws if stopped or if establish fails. A PolicyException throws its key with reconnect
     * suppressed.
     */
    public final ParcelFileDescriptor buildTunnel(JSONObject cfg) throws PackageManager.NameNotFoundException, JSONException {
        // The tunnel's own IPv4 /30 and IPv6 /126 addresses, the in-tunnel DNS server and the MTU
        // of 1400 are fixed and do not depend on the config.
        VpnService.Builder builder = new VpnService.Builder()
            .setSession("GarlaLin")
            .setMtu(1400)
            .addAddress("198.18.0.1", 30)
            .addAddress("fdfe:dcba:9876::1", 126)
            .addDnsServer("198.18.0.2")
            .setMetered(false);

        // A missing applicationMode defaults to "rules".
        String appMode = cfg.optString("applicationMode", "rules");

        List disallowedApps = optStringList(cfg, "bypassApplications");
        // Bypass apps cannot be honoured while lockdown is on, so the build fails with reconnect
        // suppressed, and automatic reconnects do not keep hitting the same error.
        if (!disallowedApps.isEmpty() && isLockdownEnabled()) {
            reconnectSuppressed = true;
            throw new IllegalStateException(
                MessageResources.get("native.castLockdown").toString());
        }

        PolicyResult policyResult;
        try {
            List selectedApps = optStringList(cfg, "applications");
            String pkgName = getPackageName();
            // The app's own package and a ProtectSocketListener are passed to AppPolicy together
            // with the selected and bypassed apps. Its PolicyException key is logged and rethrown
            // as the message.
            policyResult = AppPolicy.build(appMode, selectedApps, disallowedApps, pkgName,
                new ProtectSocketListener(this, 1));
        } catch (PolicyException e) {
            reconnectSuppressed = true;
            Logger.log(MessageResources.get(e.key));
            throw new IllegalStateException(MessageResources.get(e.key).toString());
        }

        // Apply policy
        Iterable allowedApps = policyResult.allowed;
        // A null allowed set means no allow list is applied, while the disallowed set is always
        // iterated.
        if (allowedApps != null) {
            for (String app : (Iterable<String>) allowedApps) {
                builder.addAllowedApplication(app);
            }
        }
        Iterator disallowedIterator = policyResult.disallowed.iterator();
        while (disallowedIterator.hasNext()) {
            builder.addDisallowedApplication((String) disallowedIterator.next());
        }

        // Collect routes of all non-VPN networks
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        // Only networks with capability 15 are gathered, so routes of other VPNs do not shape this
        // one.
        Network[] networks = cm.getAllNetworks();

        ArrayList networkList = new ArrayList<>();
        for (Network network : networks) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc != null && nc.hasCapability(15)) {
                networkList.add(network);
            }
        }

        ArrayList allRoutes = new ArrayList<>();
        for (Object netObj : networkList) {
            LinkProperties lp = cm.getLinkProperties((Network) netObj);
            List routes = lp != null ? lp.getRoutes() : null;
            if (routes == null) routes = EmptyLists.list;
            allRoutes.addAll(routes);
        }

        // Directly attached subnets
        ArrayList localRoutes = new ArrayList<>();
        // A route is kept as directly attached when it is not the default route, has no gateway or
        // only the any-address gateway, and has a prefix length above zero.
        for (Object routeObj : allRoutes) {
            RouteInfo route = (RouteInfo) routeObj;
            if (!route.isDefaultRoute()) {
                InetAddress gateway = route.getGateway();
                if (gateway == null || gateway.isAnyLocalAddress()) {
                    if (route.getDestination().getPrefixLength() > 0) {
                        localRoutes.add(routeObj);
                    }
                }
            }
        }

        ArrayList<String> destRoutes = new ArrayList<>(ListSupport.capacityOf(localRoutes));
        for (Object routeObj : localRoutes) {
            destRoutes.add(((RouteInfo) routeObj).getDestination().toString());
        }

        // bypassLan defaults to true. Both defaults start as the whole IPv4 and IPv6 space, and
        // exclusions are cut out of them.
        boolean bypassLan = cfg.optBoolean("bypassLan", true);
        ArrayList<CidrRange> currentRoutes = new ArrayList<>(
            Arrays.asList(new CidrRange[]{CidrUtils.parse("0.0.0.0/0"), CidrUtils.parse("::/0")}));

        // These reserved ranges are always excluded. With bypassLan, private and link-local ranges
        // and the attached subnets found above are added.
        ArrayList<String> exclusionStrings = new ArrayList<>(Arrays.asList(new String[]{
            "0.0.0.0/8", "127.0.0.0/8", "224.0.0.0/4", "240.0.0.0/4",
            "::/128", "::1/128", "ff00::/8"}));

        if (bypassLan) {
            exclusionStrings.addAll(Arrays.asList(new String[]{
                "10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16",
                "169.254.0.0/16", "fc00::/7", "fe80::/10"}));
            exclusionStrings.addAll(destRoutes);
        }

        // Subtract all exclusions from default routes
        ArrayList<CidrRange> finalRoutes = currentRoutes;
        // Each exclusion is applied to every current range, and the pieces collect in a fresh list
        // that replaces the old one, so each later exclusion works on the result of the earlier
        // ones.
        for (String exclStr : exclusionStrings) {
            CidrRange excl = CidrUtils.parse(exclStr);
            ArrayList<CidrRange> subtracted = new ArrayList<>();
            for (CidrRange route : finalRoutes) {
                CidrUtils.subtract(route, excl, subtracted);
            }
            finalRoutes = subtracted;
        }

        // Keep the tunnel's own subnet routed
        finalRoutes.add(CidrUtils.parse("fdfe:dcba:9876::/126"));
        for (CidrRange routeRange : finalRoutes) {
            builder.addRoute(routeRange.address(), routeRange.prefixLength);
        }

        // Set underlying network
        Network best = findBestNetwork();
        if (best != null) {
            builder.setUnderlyingNetworks(new Network[]{best});
        }

        // A last stop check right before establish, so a stop during the route work never brings
        // up a tunnel.
        if (stopped) {
            throw new IllegalStateException(
                MessageResources.get("native.message032").toString());
        }

        // establish returns null when the app is no longer the prepared VPN; that case is turned
        // into an exception with its own message.
        ParcelFileDescriptor vpnFd = builder.establish();
        if (vpnFd == null) {
            throw new IllegalStateException(MessageResources.get("native.message033").toString());
        }
        return vpnFd;
    }

    /**
     * Lazily created once, then the same controller is returned on every call.
     */
    public final ConnectionAlertState getController() {
        return (ConnectionAlertState) controllerLazy.getValue();
    }

    /**
     * Interactive only when both the receiver-driven flag and the device-state snapshot agree that
     * the screen is on.
     */
    public final boolean isInteractive() {
        return screenOn && !deviceState.screenOff;
    }

    /**
     * True unless a config exists and explicitly sets requiresSystemDns to false. Example: no
     * config, or a config without the key, gives true.
     */
    public final boolean needsSystemDns() {
        JSONObject cfg = config;
        return !(cfg != null && !cfg.optBoolean("requiresSystemDns", true));
    }

    /**
     * True when not suppressed and either no config is loaded or its autoReconnect flag is absent
     * or true.
     */
    public final boolean isAutoReconnect() {
        if (!reconnectSuppressed) {
            JSONObject cfg = config;
            if (cfg == null || cfg.optBoolean("autoReconnect", true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The probe cache is always cleared so the next probe runs afresh, but the health flag and the
     * notification change only while the connection is wanted and not starting or stopped.
     */
    public final void markUnhealthy() {
        probeCache.clear();
        if (!stopped && wanted && !starting) {
            healthy = Boolean.FALSE;
            refreshStatus();
            postStatus(this, MessageResources.get("native.message044"));
        }
    }

    /**
     * Measures a site directly or through the bypass path and honours cooldowns. A measurement
     * that returns retryAfterSeconds above zero is cached per (direct, host), and later calls
     * before expiry get the stored JSON with the remaining seconds and cooldown set to true.
     */
    public final JSONObject measureSiteCached(
        JSONObject configJson,
        boolean direct,
        String siteId,
        String siteUrl,
        boolean useDeviceDns) throws JSONException {

        // The key uses the lowercased encoded authority, so two URLs that differ only in path
        // share one cooldown. A URL without an authority keys on the empty host.
        String host = Uri.parse(siteUrl).getEncodedAuthority();
        if (host == null) host = "";
        host = host.toLowerCase(Locale.ROOT);

        MapEntry cacheKey = new MapEntry(Boolean.valueOf(direct), host);
        TimedCache cache = this.measureCache;
        long nowElapsed = SystemClock.elapsedRealtime();

        CachedResult cachedResult = null;
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) cache.entries.get(cacheKey);
            if (entry != null) {
                long expiresAt = entry.expiresAt;
                if (expiresAt <= nowElapsed) {
                    cache.entries.remove(cacheKey);
                } else {
                    // Rounds up. Example: 1500 ms left gives (1500+999)/1000 = 2 seconds.
                    int retryAfterSeconds = (int) ((expiresAt - nowElapsed + 999L) / 1000L);
                    cachedResult = new CachedResult(entry.body, retryAfterSeconds);
                }
            }
        }

        if (cachedResult != null) {
            return new JSONObject(cachedResult.json)
                .put("retryAfterSeconds", cachedResult.retryAfter)
                .put("cooldown", true);
        }

        JSONObject result;
        // The bypass measurement is used only for a non-direct request when the config asks for a
        // Telegram bypass.
        if (direct || !isTelegramBypass(configJson)) {
            result = new JSONObject(Mobile.measureSite(siteId, siteUrl, useDeviceDns));
        } else {
            result = new JSONObject(Mobile.measureBypassSite(siteId, siteUrl, useDeviceDns));
        }

        TimedCache outerCache = this.measureCache;
        long nowElapsed2 = SystemClock.elapsedRealtime();
        int retryAfter = result.optInt("retryAfterSeconds");
        String jsonStr = result.toString();

        synchronized (outerCache) {
            // Results without a positive retry hint are returned uncached.
            if (retryAfter <= 0) {
                return result;
            }

            // Expired entries of every key are pruned whenever a new cooldown is stored, which
            // keeps the map from growing without bound.
            Iterable entryIterable = outerCache.entries.entrySet();
            Iterator iterator = entryIterable.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((CacheEntry) entry.getValue()).expiresAt <= nowElapsed2) {
                    iterator.remove();
                }
            }

            // Cooldowns are capped at one week
            int clampedRetry = retryAfter > 604800 ? 604800 : retryAfter;
            long expiry = (clampedRetry * 1000L) + nowElapsed2;
            CacheEntry existing = (CacheEntry) outerCache.entries.get(cacheKey);
            // A shorter new cooldown never cuts an existing longer one short. Example: retryAfter
            // 900000 is clamped to 604800, giving an expiry of now plus 604800000 ms.
            if (expiry > (existing != null ? existing.expiresAt : nowElapsed2)) {
                outerCache.entries.put(cacheKey, new CacheEntry(jsonStr, expiry));
            }

            return result;
        }
    }

    /**
     * Builds the ongoing notification: the status title with the time spent in the current status,
     * the cleaned connection name as short and expanded text, a tap action that opens
     * MainActivity, and a stop action that sends ACTION_STOP back to this service. The status
     * argument is only remembered in statusText.
     */
    public final Notification buildNotification(String status) {
        this.statusText = status;
        Intent openIntent = new Intent(this, MainActivity.class);
        PendingIntent openPending = PendingIntent.getActivity(
            this, 1, openIntent, 201326592);
        Intent stopIntent = new Intent(this, LineVpnService.class).setAction(ACTION_STOP);
        PendingIntent stopPending = PendingIntent.getService(
            this, 2, stopIntent, 201326592);

        ConnectionStatus currentStatus = computeState();
        String statusMessage = MessageResources.get(currentStatus.messageKey());
        String formattedStatus = MessageResources.format(this, statusMessage);

        long nowWall = System.currentTimeMillis();
        long nowElapsed = SystemClock.elapsedRealtime();

        NotificationSnapshot snapshot;
        // The snapshot is replaced only when the computed status changes, so the clock in the
        // title measures time in the current status, not service uptime.
        synchronized (this.notificationCache) {
            NotificationSnapshot cached = (NotificationSnapshot) this.notificationCache.value;
            if ((cached != null ? cached.status : null) != currentStatus) {
                this.notificationCache.value = new NotificationSnapshot(currentStatus, nowWall, nowElapsed);
            }
            snapshot = (NotificationSnapshot) this.notificationCache.value;
        }

        JSONObject cfg = this.config;
        // connectionNumber defaults to 0, which falls outside the prefix range below, so no number
        // is shown.
        int connectionNumber = cfg != null ? cfg.optInt("connectionNumber") : 0;
        JSONObject cfg2 = this.config;
        String tunnelName = cfg2 != null ? cfg2.optString("connectionName") : null;
        if (tunnelName == null) tunnelName = "";

        // Flatten control characters and whitespace runs in the connection name
        Pattern controlPattern = Pattern.compile("[\\p{Cc}\\p{Cf}]");
        String cleaned = controlPattern.matcher(tunnelName).replaceAll(" ");
        Pattern whitespacePattern = Pattern.compile("\\s+");
        cleaned = whitespacePattern.matcher(cleaned).replaceAll(" ");

        // Trims whitespace at both ends in one pass: the loop advances the start until a
        // non-space, then walks the end back. Example: "  ab " gives start 2, end 3 and the result
        // "ab". An all-space name leaves start past end and an empty string.
        int cleanedStart = 0;
        int cleanedEnd = cleaned.length() - 1;
        boolean scanning = false;
        while (cleanedStart <= cleanedEnd) {
            int index = scanning ? cleanedEnd : cleanedStart;
            char ch = cleaned.charAt(index);
            boolean isWhitespace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!scanning) {
                if (!isWhitespace) {
                    scanning = true;
                } else {
                    cleanedStart++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                cleanedEnd--;
            }
        }

        String truncated = cleaned.subSequence(cleanedStart, cleanedEnd + 1).toString();
        // Lengths are counted in code points so truncation never splits a surrogate pair. Example:
        // a 250-code-point name becomes 200 code points plus an ellipsis for the long form and 60
        // plus an ellipsis for the short form.
        int[] codePoints = truncated.codePoints().toArray();

        String longForm = codePoints.length <= 200
            ? truncated
            : new String(codePoints, 0, 200).concat("\u2026");
        String shortForm = codePoints.length <= 60
            ? truncated
            : new String(codePoints, 0, 60).concat("\u2026");

        // Only numbers from 1 to 999999 get the "#" prefix; any other value gives an empty prefix.
        String prefix = (1 <= connectionNumber && connectionNumber < 1000000)
            ? EncoderRegistry.prefixed("#", " \u00b7 ", connectionNumber)
            : "";

        NotificationText notificationText;
        // An empty name still yields the prefix alone as both texts.
        if (truncated.length() == 0) {
            notificationText = new NotificationText(
                prefix.concat(""),
                prefix.concat(""));
        } else {
            notificationText = new NotificationText(
                prefix.concat(shortForm),
                prefix.concat(longForm));
        }

        Notification.Builder builder = NotificationBuilders.instance
            .create(this, "vpn")
            .setColor(currentStatus.color());

        // Clamped at zero in case the snapshot's elapsed time lies ahead of now. Example: 3725000
        // ms is 3725 s, shown as 01:02:05.
        long uptimeMs = SystemClock.elapsedRealtime() - snapshot.startElapsed;
        if (uptimeMs < 0L) uptimeMs = 0L;

        long seconds = uptimeMs / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        String uptimeStr = String.format(Locale.ROOT, "%02d:%02d:%02d",
            Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)}, 3));

        String title = snapshot.status.title() + " " + formattedStatus + " \u00b7 " + uptimeStr;

        Notification.Builder finalBuilder = builder.setContentTitle(title).setWhen(0L);

        // Empty texts become null so the builder receives no text instead of an empty string.
        String shortText = notificationText.shortText;
        if (Strings.isNullOrEmpty(shortText)) {
            shortText = null;
        }

        String longText = notificationText.longText;
        if (Strings.isNullOrEmpty(longText)) {
            longText = null;
        }

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        Notification.BigTextStyle withBigText = bigTextStyle.bigText(longText);

        Notification.Builder contentBuilder = finalBuilder.setContentText(shortText).setStyle(withBigText);

        Notification.Builder result = contentBuilder
            .setContentIntent(openPending)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .addAction(new Notification.Action.Builder(
                (android.graphics.drawable.Icon) null,
                MessageResources.format(this, MessageResources.get("native.message027")),
                stopPending)
                .build());

        return result.build();
    }

    /**
     * Picks the status by priority. Stopped always wins as DISCONNECTED. Any error, FALSE health,
     * waiting for network or reconnecting gives PROBLEM, as does a wanted connection that is
     * neither running nor starting. CONNECTED needs wanted, running, not starting and health
     * exactly TRUE. Example: wanted and running with health still null shows DISCONNECTED.
     */
    public final ConnectionStatus computeState() {
        boolean enabled = wanted;
        boolean isRunning = running;
        Boolean isHealthy = this.healthy;
        boolean stillStarting = starting;
        boolean isReconnecting = reconnecting;
        boolean waitingForNetwork = this.waitingForNetwork;
        boolean isStopped = stopped;
        boolean lastErrorSet = this.lastError != null;

        if (isStopped) {
            return ConnectionStatus.DISCONNECTED;
        }
        if (lastErrorSet || ObjectsUtil.equal(isHealthy, Boolean.FALSE)
            || waitingForNetwork || isReconnecting) {
            return ConnectionStatus.PROBLEM;
        }
        if (enabled && !isRunning && !stillStarting) {
            return ConnectionStatus.PROBLEM;
        }
        return (enabled && isRunning && ObjectsUtil.equal(isHealthy, (Object) Boolean.TRUE) && !stillStarting)
            ? ConnectionStatus.CONNECTED
            : ConnectionStatus.DISCONNECTED;
    }

    /**
     * Only the engine bind action receives the Messenger binder; any other intent goes to
     * VpnService's own onBind.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (ObjectsUtil.equal(action, ACTION_BIND_ENGINE)) {
            return engineMessenger.getBinder();
        }
        return super.onBind(intent);
    }

    /** Monitoring settings as onCreate reads them from the file and the UI sends them. */
    public static PolicySetting parseSettings(JSONObject json) throws JSONException {
        // Only "always" and "off" are kept; any other value, or a missing one, becomes
        // "foreground". Example: "sometimes" gives "foreground".
        String mode = json.optString("mode");
        if (!ArrayUtils.setOfArray(new String[]{"always", "off"}).contains(mode)) {
            mode = null;
        }
        String parsedMode = mode == null ? "foreground" : mode;

        List directRules = RuleParser.parse(json, "direct", 3);
        List tunnelRules = RuleParser.parse(json, "tunnel", 4);
        return new PolicySetting(parsedMode, directRules, tunnelRules);
    }

    /**
     * Loads the monitor settings, takes an initial device-state snapshot, creates the "vpn"
     * notification channel and registers ScreenReceiver for screen, unlock and idle-mode
     * broadcasts.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // A missing, unreadable or malformed settings file silently falls back to the default
        // PolicySetting, so creation never fails on it.
        try {
            File baseDir = getFilesDir();
            File configFile = FileUtils.child(baseDir, "monitor-settings.json");
            byte[] fileBytes = new AtomicFile(configFile).readFully();
            String jsonStr = new String(fileBytes, TextCharsets.DEFAULT);
            JSONObject json = new JSONObject(jsonStr);
            settings = parseSettings(json);
        } catch (Exception e) {
            settings = new PolicySetting();
        }

        updateDeviceState();
        NotificationManager nm = getSystemService(NotificationManager.class);
        String channelName = MessageResources.format(this, MessageResources.get("native.message026"));
        NotificationChannel channel = new NotificationChannel("vpn", channelName, 2);
        nm.createNotificationChannel(channel);

        ScreenReceiver receiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");

        // On API 33 and above the three-argument registerReceiver is used with flag 4; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, 4);
        } else {
            registerReceiver(receiver, filter);
        }
        screenReceiver = receiver;
    }

    /**
     * A service destroyed while still active first runs one final controller check and reports its
     * alert. It then cancels timers and pools, closes the tunnel and unregisters the callbacks,
     * swallowing the exceptions each step may raise.
     */
    @Override
    public final void onDestroy() {
        // The final check passes true as its third argument, unlike the periodic one in
        // scheduleReconnectCheck. Any failure goes through reportError and cannot block the
        // teardown.
        if (wanted && !starting && !stopped) {
            try {
                HealthSample sample = getController().check(false,
                    SystemClock.elapsedRealtime(), true);
                reportAlert(sample);
            } catch (Exception e) {
                try {
                    reportError(this, e);
                } catch (Throwable t) {}
            }
        }

        // Marked stopped before anything else, so tasks still running see the stop flag while the
        // teardown proceeds.
        stopped = true;
        probeCache.clear();
        mainHandler.removeCallbacks(notificationRefresher);
        if (pendingRunnable != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = null;

        Future probe = probeFuture;
        if (probe != null) probe.cancel(true);
        Future networkPoll = networkPollFuture;
        if (networkPoll != null) networkPoll.cancel(true);
        Future reconnect = reconnectFuture;
        if (reconnect != null) reconnect.cancel(true);

        scheduledPool.shutdownNow();
        workerPool.shutdownNow();

        try {
            ParcelFileDescriptor fd = tunnelFd;
            if (fd != null) fd.close();
        } catch (Exception e) {}

        // Unregistering throws IllegalArgumentException for a callback or receiver that is not
        // registered; that is ignored so the teardown continues.
        NetworkChangeCallback callback = networkCallback;
        if (callback != null) {
            try {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                cm.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException e) {}
        }

        ScreenReceiver receiver = screenReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {}
        }

        mainHandler.postDelayed(new DelayedAction(5), 50L);
        super.onDestroy();
    }

    /**
     * Revocation is a full stop: the connection-wanted marker is cleared and the service leaves
     * the foreground.
     */
    @Override
    public final void onRevoke() {
        stopEngine(false);
        super.onRevoke();
    }

    /**
     * Handles stop requests, always promotes the service to the foreground with a fresh
     * notification, and auto-starts from the stored config when nothing is running and no prepare
     * action was sent.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ObjectsUtil.equal(action, ACTION_STOP)) {
            stopEngine(false);
            return Service.START_NOT_STICKY;
        }

        boolean isTest = intent != null && intent.getBooleanExtra(EXTRA_TEST, false);
        // A test start is suppressed only when the connection is not wanted and either no start is
        // in progress or the current start is itself a test.
        boolean startSuppressed = isTest && !wanted && (!starting || testing);

        String statusMsg = MessageResources.get(
            wanted ? "native.message028" : "native.message029");
        Notification notification = buildNotification(statusMsg);

        // On API 34 and above the foreground type is 2048 for a suppressed test start and 1024
        // otherwise.
        if (Build.VERSION.SDK_INT >= 34) {
            int fgType = startSuppressed ? 2048 : 1024;
            startForeground(NOTIFICATION_ID, notification, fgType);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        boolean isPrepareAction = ObjectsUtil.equal(action, ACTION_PREPARE);
        // Without VPN consent, or with no stored config, the service stops instead of starting. A
        // load or parse failure is reported, kept as lastError and also stops it.
        if (!isPrepareAction && !wanted && !starting) {
            if (!VpnConsent.isPrepared(this)) {
                stopEngine(false);
            } else {
                try {
                    String configStr = ConfigStore.load(this);
                    if (configStr != null) {
                        JSONObject json = new JSONObject(configStr);
                        startEngine(json, null, 0);
                    } else {
                        stopEngine(false);
                    }
                } catch (Throwable t) {
                    ReliabilityHelper.report(this, t);
                    lastError = AppExecutors.errorText(
                        MessageResources.get("native.message030"), t, null);
                    stopEngine(false);
                }
            }
        }

        // Returns 2 when the start was suppressed or the service ended up stopped, including a
        // failed auto-start, and 1 otherwise.
        int result = (startSuppressed || stopped) ? 2 : 1;
        return result;
    }

    /**
     * Updates the backoff bookkeeping, then lets the controller turn the current state into an
     * optional alert, which is posted to the main thread. Without network, or once stopped, the
     * controller is reset instead.
     */
    public final void scheduleReconnectCheck(boolean force) {
        if (!stopped && isAutoReconnect()) {
            ReconnectBackoff backoff = reconnectBackoff;
            long nowElapsed = SystemClock.elapsedRealtime();
            int delaySec = reconnectDelaySeconds;

            synchronized (backoff) {
                // A forced call re-arms the backoff and wipes every counter and timestamp.
                if (force) {
                    backoff.armed = true;
                    backoff.count = 0;
                    backoff.firstFailure = null;
                    backoff.lastFailure = null;
                    backoff.nextAttempt = null;
                } else if (backoff.armed && !backoff.inProgress) {
                    if (backoff.firstFailure == null) {
                        backoff.firstFailure = nowElapsed;
                    }
                    backoff.lastFailure = nowElapsed;
                    backoff.count++;
                    if (backoff.nextAttempt == null) {
                        backoff.nextAttempt = delaySec * 1000L + nowElapsed;
                    }
                }
            }
        } else {
            reconnectBackoff.reset();
        }

        // Any exception from the controller goes through reportError. A second failure inside
        // reportError is swallowed so this method never throws.
        try {
            if (!stopped && NetworkUtils.isConnected(this)) {
                ConnectionAlertState controller = getController();
                HealthSample sample = controller.check(
                    force, SystemClock.elapsedRealtime(), false);
                if (sample != null) {
                    mainHandler.post(new DeferredCallback(23, this, sample));
                }
            } else {
                getController().reset();
            }
        } catch (Exception e) {
            try {
                reportError(this, e);
            } catch (Throwable t) {}
        }
    }

    /**
     * Engine callback that maps a connection to a package name. The first argument is passed as
     * the protocol argument of getConnectionOwnerUid, and the result is the owning uid. Any
     * failure, such as an invalid address or a lookup that is not allowed, returns the empty
     * string.
     */
    @Override
    public final String packageName(
        long uid, String srcIp, long srcPort,
        String dstIp, long dstPort) {
        try {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            int connUid = cm.getConnectionOwnerUid(
                (int) uid,
                new InetSocketAddress(srcIp, (int) srcPort),
                new InetSocketAddress(dstIp, (int) dstPort));

            String[] packages = getPackageManager().getPackagesForUid(connUid);
            if (packages == null) packages = new String[0];

            JSONObject cfg = config;
            JSONArray appsArray = cfg != null ? cfg.optJSONArray("applications") : null;

            Set allowedApps;
            JSONObject cfg2 = config;
            String appMode = cfg2 != null ? cfg2.optString("applicationMode") : null;
            // Preference for selected apps applies only in "onlySelected" mode with an
            // applications array. Otherwise the allowed set is empty and the first package wins.
            if (ObjectsUtil.equal(appMode, "onlySelected") && appsArray != null) {
                IntRange range = RangeUtils.until(0, appsArray.length());
                ArrayList list = new ArrayList<>(ListSupport.capacityOf(range));
                IntIterator iterator = (IntIterator) range.iterator();
                while (iterator.hasMore) {
                    list.add(appsArray.getString(iterator.nextInt()));
                }
                allowedApps = Lists.toSet(list);
            } else {
                allowedApps = EmptySets.set;
            }

            // Several packages can share one uid; the first one in the selected set is preferred.
            // Example: packages [a, b] with b selected give b.
            String selected = null;
            int arrayLen = packages.length;
            for (int idx = 0; idx < arrayLen; idx++) {
                String pkg = packages[idx];
                if (allowedApps.contains(pkg)) {
                    selected = pkg;
                    break;
                }
            }

            // With no selected match the first package is used, and a uid without packages yields
            // the empty string.
            if (selected == null) {
                selected = packages.length != 0 ? packages[0] : null;
                if (selected == null) selected = "";
            }
            return selected;
        } catch (Throwable t) {}
        return "";
    }

    /**
     * False once stopped. While the connection is not wanted it returns true without protecting
     * the socket; otherwise it returns VpnService.protect's result for the descriptor.
     */
    @Override
    public final boolean protectSocket(long fd) {
        return !stopped && (!wanted || protect((int) fd));
    }

    /**
     * Shows notification 12 only for a non-null sample while running with network. A RESTORED
     * sample uses the resolved texts and a 30-second timeout; anything else uses the problem texts
     * and timeout 0. A shown alert stores its elapsed time under "last".
     */
    public final void reportAlert(HealthSample alertType) {
        if (alertType != null && !stopped && NetworkUtils.isConnected(this)) {
            boolean isResolved = alertType == HealthSample.RESTORED;
            String title = MessageResources.get(isResolved ? "native.message001" : "native.message002");
            String message = MessageResources.get(isResolved ? "native.message003" : "native.message004");

            boolean shown = NetworkUtils.showNotification(
                this, title, message, 12, isResolved ? 30000L : 0L);
            if (shown) {
                SharedPreferences prefs = getSharedPreferences(
                    "connection_alert_history", 0);
                prefs.edit().putLong("last", SystemClock.elapsedRealtime()).apply();
            }
        }
    }

    /**
     * ServiceAction 0 is posted, not run, so the status update always happens on the main thread.
     */
    public final void refreshStatus() {
        ServiceAction action = new ServiceAction(this, 0);
        mainHandler.post(action);
    }

    /**
     * The pending refresher is removed first, so at most one is queued. It is re-posted 15 s out
     * only while the screen is interactive, so the uptime in the title ticks only while someone
     * can see it. Failures are reported and do not propagate.
     */
    public final void updateNotification(String statusText) {
        mainHandler.removeCallbacks(notificationRefresher);
        if (!stopped && (wanted || starting)) {
            try {
                NotificationManager nm = getSystemService(NotificationManager.class);
                if (nm.areNotificationsEnabled()) {
                    nm.notify(NOTIFICATION_ID, buildNotification(statusText));
                }

                PowerManager pm = getSystemService(PowerManager.class);
                if (pm.isInteractive()) {
                    mainHandler.postDelayed(notificationRefresher, 15000L);
                }
            } catch (Exception e) {
                ReliabilityHelper.report(this, e);
            }
        }
    }

    /**
     * Handles a change of the chosen underlying network. It pushes DNS, computes a signature from
     * the network handle, the DNS list and the link addresses, updates the network generation and
     * change type, updates the underlying network, and either marks the service as waiting or
     * schedules a restart.
     */
    public final void onNetworkChanged(Network newNetwork) {
        if (stopped || !wanted) return;

        updateDnsServers(newNetwork);

        LinkProperties linkProps = null;
        if (newNetwork != null) {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            linkProps = cm.getLinkProperties(newNetwork);
        }

        NetworkState state = this.networkState;
        Long networkHandle = newNetwork != null
            ? newNetwork.getNetworkHandle()
            : null;
        String dnsServersList = lastDnsServers != null ? lastDnsServers : "";

        String joinedAddresses = null;
        if (linkProps != null) {
            Iterable linkAddresses = linkProps.getLinkAddresses();
            if (linkAddresses != null) {
                ArrayList addrStrings = new ArrayList<>(
                    ListSupport.capacityOf(linkAddresses));
                for (LinkAddress addr : (Iterable<LinkAddress>) linkAddresses) {
                    addrStrings.add(addr.toString());
                }
                // Addresses are de-duplicated before joining, so repeated entries do not make the
                // signature differ.
                joinedAddresses = Lists.joinToString(Lists.toDistinct(addrStrings), ",", null, null, null, 62);
            }
        }
        String addresses = joinedAddresses != null ? joinedAddresses : "";

        boolean validateState = needsSystemDns();

        // Compare the network's identity with the one seen last time
        NetworkChange changeType;
        boolean wasInitialized = state.initialized;
        state.initialized = true;

        // A network counts as usable only when it exists and, if system DNS is required, has at
        // least one DNS server. Otherwise the state becomes WAITING.
        if (networkHandle != null
            && (!validateState || !Strings.isNullOrEmpty(dnsServersList))) {

            String networkSignature = networkHandle + "|" + dnsServersList
                + "|" + addresses;
            // Coming back from waiting counts as a change even with an identical signature.
            // Example: the same network losing and regaining DNS bumps the generation on each
            // transition.
            boolean networkChanged = !(ObjectsUtil.equal(state.signature, networkSignature) && !state.waiting);

            if (networkChanged) state.generation++;
            // The very first usable network only initializes the state; only later changes request
            // a restart.
            if (networkChanged && wasInitialized) {
                state.restartPending = true;
            }
            state.signature = networkSignature;
            state.waiting = false;

            if (!wasInitialized) {
                changeType = NetworkChange.INITIAL;
            } else {
                changeType = networkChanged
                    ? NetworkChange.RESTART
                    : NetworkChange.UNCHANGED;
            }
        } else {
            // The generation is bumped once on entering the waiting state and not again for each
            // repeated waiting callback.
            if (!state.waiting) state.generation++;
            state.waiting = true;
            changeType = NetworkChange.WAITING;
        }

        if (changeType == NetworkChange.RESTART) {
            markUnhealthy();
        }

        waitingForNetwork = changeType == NetworkChange.WAITING;

        // Only a real change of network calls setUnderlyingNetworks; null hands over an empty
        // array.
        if (!ObjectsUtil.equal(newNetwork, underlyingNetwork)) {
            underlyingNetwork = newNetwork;
            Network[] networks = newNetwork != null
                ? new Network[]{newNetwork}
                : new Network[0];
            setUnderlyingNetworks(networks);
        }

        // While waiting, any pending reconnect is cancelled without interrupting it. Health is set
        // to FALSE and a failure recorded once, on the first waiting callback, not on every one.
        if (waitingForNetwork) {
            Future reconnect = reconnectFuture;
            if (reconnect != null) {
                reconnect.cancel(false);
            }
            if (!ObjectsUtil.equal(healthy, Boolean.FALSE)) {
                healthy = Boolean.FALSE;
                scheduleReconnectCheck(false);
                refreshStatus();
                postStatus(this, MessageResources.get("native.message044"));
            }
            return;
        }

        // A pending restart is scheduled 700 ms later, only with auto-reconnect on, no
        // restriction, and no start, reconnect or earlier scheduled reconnect still in flight. The
        // flag is cleared as it is scheduled.
        if (isAutoReconnect() && !deviceState.isRestricted()) {
            NetworkState netState = networkState;
            Future reconnect = reconnectFuture;
            boolean notBusy = !starting && !reconnecting
                && (reconnect == null || reconnect.isDone());
            if (netState.restartPending && !netState.waiting && notBusy) {
                netState.restartPending = false;
                reconnectFuture = scheduler.schedule(
                    new ServiceAction(this, 9), 700L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Replaces the power-state snapshot. Entering a restricted state marks the service unhealthy.
     * Returns true exactly when device idle mode was on before and is off now.
     */
    public final boolean updateDeviceState() {
        NetworkMonitor previous = deviceState;
        deviceState = new NetworkMonitor(
            !((PowerManager) powerManagerLazy.getValue()).isInteractive(),
            ((PowerManager) powerManagerLazy.getValue()).isDeviceIdleMode(),
            ((PowerManager) powerManagerLazy.getValue()).isIgnoringBatteryOptimizations(getPackageName()));

        if (!previous.isRestricted() && deviceState.isRestricted()) {
            markUnhealthy();
        }
        return previous.deviceIdle && !deviceState.deviceIdle;
    }

    /**
     * Runs once per engine lifetime: the non-null callback guards re-entry, and stopEngine nulls
     * it so that after a restart this registers again. It polls every 2 s on the shared scheduler
     * and probes every 5 s on scheduledPool, starting immediately.
     */
    public final void startMonitoring() {
        if (networkCallback != null) return;

        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        networkCallback = new NetworkChangeCallback(this);

        NetworkRequest.Builder builder = new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        NetworkRequest request = builder.build();

        cm.registerNetworkCallback(request, networkCallback);

        networkPollFuture = scheduler.scheduleWithFixedDelay(
            new ServiceAction(this, 10), 0L, 2L, TimeUnit.SECONDS);

        probeFuture = scheduledPool.scheduleWithFixedDelay(
            new ServiceAction(this, 11), 0L, 5L, TimeUnit.SECONDS);
    }

    // Restart the engine on the best network, optionally only when the backoff delay has passed
    public final void tryReconnect(String reason, boolean scheduledRetry) {
        // Any ongoing start, reconnect, stop, missing network or restriction aborts early, before
        // the backoff is touched.
        if (stopped || !wanted || starting || reconnecting
            || waitingForNetwork || deviceState.isRestricted()) return;

        // A scheduled retry waits until the backoff deadline has passed; with no deadline set it
        // does nothing.
        if (scheduledRetry) {
            Long nextAt = reconnectBackoff.nextAttempt;
            if (nextAt == null || nextAt > SystemClock.elapsedRealtime()) return;
        }

        // No usable network, or one without DNS while system DNS is required, is handed to
        // onNetworkChanged so the waiting state is recorded instead of a launch.
        Network best = findBestNetwork();
        if (best == null) {
            onNetworkChanged(best);
            return;
        }

        // A network without DNS servers is not usable while system DNS is required
        if (needsSystemDns()) {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            LinkProperties lp = cm.getLinkProperties(best);
            List dns = lp != null ? lp.getDnsServers() : null;
            if (dns == null || dns.isEmpty()) {
                onNetworkChanged(best);
                return;
            }
        }

        // Claim the reconnect slot
        ReconnectBackoff backoff = reconnectBackoff;
        boolean claimed;

        if (scheduledRetry) {
            long nowElapsed = SystemClock.elapsedRealtime();
            boolean engineRunning = running;
            synchronized (backoff) {
                Long nextLong = backoff.nextAttempt;
                // For a scheduled retry the slot is claimed only when due and unclaimed, and
                // either the engine is down or a failure was recorded at or after the deadline.
                // Example: deadline 105000, last failure 104000 and engine running leaves the slot
                // unclaimed.
                if (nextLong != null
                    && !backoff.inProgress
                    && nowElapsed >= nextLong
                    && (!engineRunning
                        || (backoff.lastFailure != null && backoff.lastFailure >= nextLong))) {
                    synchronized (backoff) {
                        if (backoff.inProgress) {
                            claimed = false;
                        } else {
                            backoff.inProgress = true;
                            backoff.nextAttempt = null;
                            claimed = true;
                        }
                    }
                } else {
                    claimed = false;
                }
            }
        } else {
            // A direct call claims the slot whenever no reconnect holds it, whatever the deadline.
            synchronized (backoff) {
                if (backoff.inProgress) {
                    claimed = false;
                } else {
                    backoff.inProgress = true;
                    backoff.nextAttempt = null;
                    claimed = true;
                }
            }
        }

        if (!claimed) return;

        // This flag keeps computeState on PROBLEM and blocks a second reconnect and new probes
        // until the launch ends.
        reconnecting = true;
        try {
            setStage(reason);
            postStatus(this, MessageResources.get("native.message046"));
            mainHandler.post(new ServiceAction(this, 13));

            updateDnsServers(best);
            // Rebuilds the tunnel and restarts the engine. A stop during the launch returns
            // without clearing reconnecting or probing.
            launchEngine(true);
            if (stopped) return;
            reconnecting = false;
            // Flags 6 start a probe with no Messenger, request id 0 and a forced refresh, so the
            // new engine's health is checked at once.
            probeHealth(this, null, 0, 6);
        } catch (Throwable err) {
            // The failure keeps the reason as lastError. With auto-reconnect still on, the backoff
            // schedules the next attempt after the usual delay; otherwise it is reset.
            lastError = AppExecutors.errorText(
                reason, err, config);
            reconnecting = false;
            if (!stopped && isAutoReconnect()) {
                reconnectBackoff.scheduleRetry(
                    SystemClock.elapsedRealtime(), reconnectDelaySeconds);
            } else {
                reconnectBackoff.reset();
            }
            setStage(MessageResources.get("native.message049"));
        } finally {
            // Posted on every exit after the slot was claimed, including failures and a stop
            // during the launch.
            mainHandler.post(new ServiceAction(this, 14));
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
