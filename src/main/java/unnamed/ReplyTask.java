/*
 * Sends one reply to a request that came from a client Messenger. The pendingCalls entry keyed by
 * the messenger and request id acts as a claim: the task that removes it sends the reply, and
 * every other task for that id does nothing.
 */
package unnamed;

import android.os.Messenger;
import android.os.RemoteException;

import com.garlalin.LineVpnService;

import org.json.JSONObject;

/**
 * Sends the service's reply to one engine request. Only the first reply to a request id goes out;
 * a later one (a watchdog after the real answer, for example) finds the request already answered.
 */
public final class ReplyTask implements Runnable {
    public final Messenger messenger;
    public final int requestId;
    public final LineVpnService service;
    public final JSONObject payload;
    public final String error;

    public ReplyTask(Messenger messenger, int requestId, LineVpnService service, JSONObject payload, String error) {
        this.messenger = messenger;
        this.requestId = requestId;
        this.service = service;
        this.payload = payload;
        this.error = error;
    }

    @Override
    public final void run() {
        // With a null messenger there is no client to answer, so nothing is removed or sent.
        if (messenger == null || service.pendingCalls.remove(new MapEntry(messenger, requestId)) == null) {
            return;
        }
        try {
            messenger.send(MessageHandler.reply(requestId, payload, error));
        } catch (RemoteException gone) {
            // The client is gone; nobody is left to answer
        }
    }
}
