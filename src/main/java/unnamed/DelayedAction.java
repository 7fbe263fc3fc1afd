/*
 * Both kinds stop the Mobile engine first; kind 5 then also stops the native proxy.
 */
package unnamed;

import io.github.valnesfjord.tgwsproxyrs.NativeProxy;

import mobile.Mobile;

/**
 * Posted last by stopEngine (4) and onDestroy (5): stops the native engine once the status updates
 * are queued; after onDestroy the local Telegram proxy too.
 */
public final class DelayedAction implements Runnable {
    public final int kind;

    public DelayedAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Mobile.stop();
        if (kind == 5) {
            NativeProxy.nativeStop();
        }
    }
}
