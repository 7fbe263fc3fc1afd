/*
 * The steps run in a fixed order: launch, the stop check, persistence, monitoring, DNS, then
 * clearing the watchdog and replying. Anything thrown from launch through the reply lands in one
 * catch, which records lastError, replies with the error and stops the engine.
 */
package unnamed;

import android.os.Messenger;

import com.garlalin.LineVpnService;

import org.json.JSONObject;

/**
 * The connect path after startEngine: launches the engine; on success marks the connection
 * wanted (a test start keeps nothing for a restore), starts monitoring and DNS, clears the watchdog
 * and replies the status; on failure replies the error and stops.
 */
public final class EngineStartTask implements Runnable {
    public final LineVpnService service;
    public final JSONObject config;
    public final Messenger replyTo;
    public final int requestId;

    public EngineStartTask(LineVpnService service, JSONObject config, Messenger replyTo, int requestId, int unused) {
        this.service = service;
        this.config = config;
        this.replyTo = replyTo;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            service.launchEngine(true);
            // A stop that raced the start wins, as in launchEngine's own checks
            if (service.stopped) {
                throw new IllegalStateException(MessageResources.get("native.message032"));
            }
            // wanted is set for test starts too; they skip only the marker file and the saved
            // config.
            service.wanted = true;
            if (!service.testing) {
                // The marker is what BootReceiver checks, and the saved config is what a restart
                // restores.
                new MarkerFile(19, FileUtils.child(service.getFilesDir(), "connection-wanted")).set(true);
                ConfigStore.save(service, config.toString());
            }
            service.startMonitoring();
            service.updateDnsServers(service.findBestNetwork());
            // Reached only after every step above succeeded; until this point starting stays true
            // for the watchdog's check.
            LineVpnService.clearPendingReconnect(service);
            service.starting = false;
            service.refreshStatus();
            LineVpnService.probeHealth(service, null, 0, 6);
            if (replyTo != null) {
                // The success reply carries statusJson where the error path sends lastError.
                LineVpnService.replyToMessenger(service, replyTo, requestId, service.statusJson(), null, 8);
            }
        } catch (Throwable t) {
            service.lastError = AppExecutors.errorText(MessageResources.get("native.message031"), t, config);
            if (replyTo != null) {
                LineVpnService.replyToMessenger(service, replyTo, requestId, null, service.lastError, 4);
            }
            service.stopEngine(false);
        }
    }
}
