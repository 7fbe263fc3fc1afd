// Stand-in for the camera library's entry object over a context.
package unnamed;

import android.content.Context;

public final class CameraFacade {
    public final Context context;

    public CameraFacade(Context context) {
        this.context = context;
    }
}
