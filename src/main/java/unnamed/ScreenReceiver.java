/*
 * Reacts to screen and idle broadcasts by asking the service to re-read the device state.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlalin.LineVpnService;

/** Screen and idle changes: re-reads the power state and forces a check on leaving idle. */
public final class ScreenReceiver extends BroadcastReceiver {
    public final LineVpnService service;

    public ScreenReceiver(LineVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A true result forces a health check; a false one changes nothing.
        if (service.updateDeviceState()) {
            service.scheduleHealthCheck(true);
        }
    }
}
