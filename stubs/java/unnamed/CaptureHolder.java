// Stand-in for the camera library's holder of a capture callback.
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureHolder {
    public CameraCaptureSession.CaptureCallback callback;
}
