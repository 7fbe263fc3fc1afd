/*
 * A Runnable that performs the service step its kind selects; kinds 10 and 11 hand off to
 * VpnServiceTask, and the rest call the service directly.
 */
package unnamed;

import com.garlalin.LineVpnService;

/**
 * One service step by kind: 9 restarts after a network change, 10 is the 2 s monitor tick, 11 the
 * 5 s probe tick, 15 ends a background report; every other kind re-renders the notification.
 */
public final class ServiceAction implements Runnable {
    public final LineVpnService service;
    public final int kind;

    public ServiceAction(LineVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                service.tryReconnect(MessageResources.get("native.message041"), false);
                break;
            case 10:
                // Kind 10 maps to VpnServiceTask kind 3 and kind 11 to kind 2, so the numbers
                // differ between the two classes.
                new VpnServiceTask(service, 3).invoke();
                break;
            case 11:
                new VpnServiceTask(service, 2).invoke();
                break;
            case 15:
                service.connectionStarted = false;
                break;
            default:
                // Uses whatever statusText holds when the action runs, not when it was created.
                service.updateNotification(service.statusText);
                break;
        }
    }
}
