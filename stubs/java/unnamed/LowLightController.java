// Stand-in for the camera library's low-light boost state, per camera.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class LowLightController {
    // Null while no session is open.
    public Object session;
    public boolean enabled;
    public CameraId cameraId;
    public final Map states = new HashMap();

    // 1 while the boost is active, else 0.
    public void setState(CameraId cameraId, int state) {
        states.put(cameraId, state);
    }
}
