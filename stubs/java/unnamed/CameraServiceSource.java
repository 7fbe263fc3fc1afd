// Stand-in for the camera library's source of the camera service.
package unnamed;

import android.content.Context;

public final class CameraServiceSource {
    public Context context;
}
