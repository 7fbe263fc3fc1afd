/*
 * Passes the service's reply to MessageHandler.answer under a method name picked by kind, then
 * returns true to mark the message handled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.garlalin.MainActivity;

/** Answers a connect (kind 1) or a monitorOptions call (kind 0) with the service's reply. */
public final class ResultCallback implements Handler.Callback {
    public final int kind;
    public final MethodResult result;
    public final MainActivity activity;

    public ResultCallback(MethodResult result, MainActivity activity) {
        // The activity constructor always means connect; the other leaves activity null.
        this.kind = 1;
        this.result = result;
        this.activity = activity;
    }

    public ResultCallback(int kind, MethodResult result) {
        this.kind = kind;
        this.result = result;
        this.activity = null;
    }

    @Override
    public final boolean handleMessage(Message reply) {
        // Any kind other than 0 answers as connect.
        MessageHandler.answer(result, kind == 0 ? "monitorOptions" : "connect", reply);
        return true;
    }
}
