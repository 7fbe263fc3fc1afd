/*
 * A Kotlin callback that turns a finished probe's JSON text into a reply to the waiting client.
 */
package unnamed;

import android.os.Messenger;

import com.garlalin.LineVpnService;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/** Replies a probe's outcome to a waiting client; a failed probe gives the cancelled reply. */
public final class ProbeReply implements Function2 {
    public final LineVpnService service;
    public final Messenger replyTo;
    public final int requestId;
    public final JSONObject cancelledReply;

    public ProbeReply(LineVpnService service, Messenger replyTo, int requestId, JSONObject cancelledReply) {
        this.service = service;
        this.replyTo = replyTo;
        this.requestId = requestId;
        this.cancelledReply = cancelledReply;
    }

    @Override
    public Object invoke(Object result, Object error) {
        // Starts as the cancelled reply, which is kept when there is no result or the result is
        // not valid JSON.
        JSONObject reply = cancelledReply;
        if (result != null) {
            try {
                // Example: the result {"ok":true} is sent as that object, while a null result
                // sends cancelledReply.
                reply = new JSONObject((String) result);
            } catch (JSONException ignored) {}
        }
        // error is always null, so the client gets a payload reply even for a failed probe.
        LineVpnService.replyToMessenger(service, replyTo, requestId, reply, null, 8);
        return kotlin.Unit.INSTANCE;
    }
}
