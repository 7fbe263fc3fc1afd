/*
 * Handles a probe's deadline. Under the probe cache's lock it compares the cached probe with this
 * ticket's by reference and clears the cache only on a match, so a newer probe is never dropped.
 * The HealthCheckTask then runs outside the lock with the cancelled reply and uptimeDiff. The
 * probe's future is completed with the reply's text in every case.
 */
package unnamed;

import com.garlalin.LineVpnService;

import org.json.JSONObject;

/**
 * At its deadline a probe still in the cache is dropped and applied as a failed probe (unless the
 * device slept meanwhile); a probe not finished by then completes with the cancelled reply.
 */
public final class ProbeTimeoutTask implements Runnable {
    public final LineVpnService service;
    public final ProbeTicket ticket;
    public final JSONObject cancelledReply;
    public final long uptimeDiff;

    public ProbeTimeoutTask(LineVpnService service, ProbeTicket ticket, JSONObject cancelledReply, long uptimeDiff) {
        this.service = service;
        this.ticket = ticket;
        this.cancelledReply = cancelledReply;
        this.uptimeDiff = uptimeDiff;
    }

    @Override
    public void run() {
        Holder probeCache = service.probeCache;
        boolean current;
        synchronized (probeCache) {
            current = probeCache.value == ticket.probe;
            if (current) {
                probeCache.clear();
            }
        }
        if (current) {
            new HealthCheckTask(service, ticket, cancelledReply, false, uptimeDiff).invoke();
        }
        ticket.probe.future.complete(cancelledReply.toString());
    }
}
