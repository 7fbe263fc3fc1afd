package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Stand-in for the UI engine's channel API: the one reply to a call. Any thread may answer it;
// a caller acting as the UI waits for it with await.
public class MethodResult {
    public final CountDownLatch done = new CountDownLatch(1);
    public Object value;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    public synchronized void success(Object value) {
        this.value = value;
        answer();
    }

    public synchronized void error(String code, String message, Object details) {
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetails = details;
        answer();
    }

    public synchronized void notImplemented() {
        this.notImplemented = true;
        answer();
    }

    private void answer() {
        if (done.getCount() == 0) {
            throw new IllegalStateException("Reply already submitted");
        }
        done.countDown();
    }

    public boolean await(long timeoutMs) throws InterruptedException {
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
