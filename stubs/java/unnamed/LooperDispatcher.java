// Stand-in for the coroutine library's Android main dispatcher: posts work to its handler.
package unnamed;

import android.os.Handler;

public final class LooperDispatcher {
    public final Handler handler;
    public final boolean immediate;

    public LooperDispatcher(Handler handler, boolean immediate) {
        this.handler = handler;
        this.immediate = immediate;
    }
}
