/*
 * When run, always hands the stored sample to service.reportAlert, whatever kind is.
 */
package unnamed;

import com.garlalin.LineVpnService;

/** Posted to the main thread to show a connection alert. */
public final class DeferredCallback implements Runnable {
    public final int kind;
    public final LineVpnService service;
    public final HealthSample sample;

    public DeferredCallback(int kind, LineVpnService service, HealthSample sample) {
        this.kind = kind;
        this.service = service;
        this.sample = sample;
    }

    @Override
    public void run() {
        service.reportAlert(sample);
    }
}
