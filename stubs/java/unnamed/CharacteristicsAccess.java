// Stand-in for the camera library's metadata access: a camera characteristic by key.
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public interface CharacteristicsAccess {
    // Null when the camera does not report the key.
    Object getCharacteristic(CameraCharacteristics.Key key);
}
