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

    public ProbeRunnable(PolicySetting policySetting, JSONObject jSONObject, LineVpnService lineVpnService, int i, int i2) {
        this.policy = policySetting;
        this.request = jSONObject;
        this.service = lineVpnService;
        this.userId = i;
        this.mode = i2;
    }

    @Override
    public final void run() {
        try {
            PolicySetting policySetting = this.policy;
            JSONObject jSONObject = this.request;
            LineVpnService lineVpnService = this.service;
            int i = this.userId;
            int i2 = this.mode;
            int i3 = LineVpnService.DEFAULT_STATE;

            try {
                // Direct targets are probed before proxy targets, and each non-empty list becomes
                // its own event, tagged by the boolean.
                for (Object item : ListFactory.listOf(new MapEntry[]{new MapEntry(true, policySetting.directTargets), new MapEntry(false, policySetting.proxyTargets)})) {
                    MapEntry mapEntry = (MapEntry) item;
                    boolean booleanValue = (Boolean) mapEntry.first;
                    List list = (List) mapEntry.second;
                    if (!list.isEmpty()) {
                        // The reconnect check runs before each list, before each target and before
                        // recording, so a change mid-run stops further probes and drops partial
                        // results.
                        if (!LineVpnService.isReconnectAllowed(lineVpnService, policySetting, i, i2)) {
                            continue;
                        }
                        long jCurrentTimeMillis = System.currentTimeMillis();
                        // Direct probes read the "directProxy" field of the request; proxy probes
                        // read "proxy".
                        String string = jSONObject.optString(booleanValue ? "directProxy" : "proxy");
                        JSONObject jSONObject2 = new JSONObject();
                        for (Iterator it = list.iterator(); it.hasNext(); ) {
                            String target = (String) it.next();
                            if (!LineVpnService.isReconnectAllowed(lineVpnService, policySetting, i, i2)) {
                                break;
                            }
                            // Probe the site root: drop path, query and fragment.
                            String string2 = Uri.parse(target).buildUpon().path("/").clearQuery().fragment(null).build().toString();
                            try {
                                JSONObject jSONObjectMeasureSiteCached = lineVpnService.measureSiteCached(jSONObject, booleanValue, string, string2, false);
                                // Results flagged "cooldown" are left out, so a target in cooldown
                                // adds nothing to this event.
                                if (!jSONObjectMeasureSiteCached.optBoolean("cooldown")) {
                                    jSONObject2.put(target, jSONObjectMeasureSiteCached);
                                }
                            } catch (Exception unused) {
                                // A thrown probe still yields an entry, so one failing target does
                                // not stop the rest.
                                jSONObject2.put(target, new JSONObject().put("ok", false).put("reason", "probe_failed"));
                            }
                        }
                        // An event is recorded only if reconnect is still allowed and at least one
                        // target produced an entry.
                        if (LineVpnService.isReconnectAllowed(lineVpnService, policySetting, i, i2) && jSONObject2.length() > 0) {
                            synchronized (lineVpnService.probeLock) {
                                EventDeque eventDeque = lineVpnService.probeLock;
                                long jElapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                // id is elapsed realtime in microseconds, e.g. 5000000000 ns gives
                                // 5000000. at is wall-clock millis taken before the probes began.
                                JSONObject jSONObjectPut = new JSONObject().put("id", jElapsedRealtimeNanos / 1000).put("at", jCurrentTimeMillis).put("direct", booleanValue).put("bypass", LineVpnService.isTelegramBypass(jSONObject)).put("results", jSONObject2);
                                eventDeque.addLast(jSONObjectPut);
                                // Keep at most the 24 newest entries.
                                while (true) {
                                    EventDeque eventDeque2 = lineVpnService.probeLock;
                                    if (eventDeque2.size <= 24) {
                                        break;
                                    }
                                    // The oldest entry is removed from the front. With 25 entries
                                    // one is dropped.
                                    eventDeque2.removeFirst();
                                }
                            }
                        }
                    }
                }
            } finally {
                // ServiceAction 15 is queued whether the probes finish, break early or throw.
                lineVpnService.scheduler.execute(new ServiceAction(lineVpnService, 15));
            }

        } catch (Throwable th) {
            // Checked exceptions such as JSONException pass through unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
