/*
 * Probes the policy's target sites, the direct targets first and then the proxy targets, and adds
 * one event per route to a bounded history on the VPN service. It checks isReconnectAllowed again
 * before each route, before each target and before storing, so a change in service state stops the
 * work part-way. Events are added while synchronized on service.probeLock, which is also the list
 * they go into, and afterwards the finally block always schedules a ServiceAction with code 15.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import com.garlalin.LineVpnService;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

// Probes the policy's targets over the direct and the proxy route and records the results on the service.
public final class ProbeRunnable implements Runnable {
    public final int mode;
    public final PolicySetting policy;
    public final JSONObject request;
    public final LineVpnService service;
    public final int userId;

    public ProbeRunnable(PolicySetting policy, JSONObject request, LineVpnService service, int userId, int mode) {
        this.policy = policy;
        this.request = request;
        this.service = service;
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            try {
                for (Object item : ListFactory.listOf(new MapEntry[]{new MapEntry(true, policy.directTargets), new MapEntry(false, policy.proxyTargets)})) {
                    MapEntry mapEntry = (MapEntry) item;
                    boolean direct = (Boolean) mapEntry.first;
                    List list = (List) mapEntry.second;
                    // An empty target list skips its route without adding any event.
                    if (!list.isEmpty()) {
                        if (!LineVpnService.isReconnectAllowed(service, policy, userId, mode)) {
                            continue;
                        }
                        long startedAt = System.currentTimeMillis();
                        // The direct route reads the "directProxy" key and the proxy route reads
                        // "proxy".
                        String proxy = request.optString(direct ? "directProxy" : "proxy");
                        JSONObject results = new JSONObject();
                        for (Iterator it = list.iterator(); it.hasNext(); ) {
                            String target = (String) it.next();
                            if (!LineVpnService.isReconnectAllowed(service, policy, userId, mode)) {
                                break;
                            }
                            // Probe the site root: drop path, query and fragment.
                            String siteRoot = Uri.parse(target).buildUpon().path("/").clearQuery().fragment(null).build().toString();
                            try {
                                JSONObject measured = service.measureSiteCached(request, direct, proxy, siteRoot, false);
                                // Cooldown results are left out, so a route whose targets all come
                                // back in cooldown adds no event.
                                if (!measured.optBoolean("cooldown")) {
                                    results.put(target, measured);
                                }
                            } catch (Exception unused) {
                                // An exception from one target is recorded as a failed probe, and
                                // the loop goes on to the next target.
                                results.put(target, new JSONObject().put("ok", false).put("reason", "probe_failed"));
                            }
                        }
                        if (LineVpnService.isReconnectAllowed(service, policy, userId, mode) && results.length() > 0) {
                            synchronized (service.probeLock) {
                                long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                                // The id is elapsed realtime in microseconds, and "at" is the
                                // wall-clock start of this route's probing.
                                JSONObject event = new JSONObject().put("id", elapsedNanos / 1000).put("at", startedAt).put("direct", direct).put("bypass", LineVpnService.isTelegramBypass(request)).put("results", results);
                                service.probeLock.addLast(event);
                                // Keep at most the 24 newest entries.
                                while (true) {
                                    if (service.probeLock.size <= 24) {
                                        break;
                                    }
                                    service.probeLock.removeFirst();
                                }
                            }
                        }
                    }
                }
            } finally {
                service.scheduler.execute(new ServiceAction(service, 15));
            }

        } catch (Throwable th) {
            // Any throwable, checked ones included, leaves run unchanged through rethrow.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
