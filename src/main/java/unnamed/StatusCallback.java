/*
 * Hands a service reply to MessageHandler.answer under the forwarded call's own method name, then
 * marks the message handled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garlalin.MainActivity;

/** Answers a call forwarded to the service; an error carries the method name as its code. */
public final class StatusCallback implements Handler.Callback {
    public final MethodCall call;
    public final MainActivity activity;
    public final MethodResult result;

    public StatusCallback(MethodCall call, MainActivity activity, MethodResult result) {
        this.call = call;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final boolean handleMessage(Message reply) {
        MessageHandler.answer(result, call.method, reply);
        return true;
    }
}
