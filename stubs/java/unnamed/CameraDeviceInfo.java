// Stand-in for the camera library's camera metadata: wraps the platform's characteristics.
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraDeviceInfo implements CharacteristicsAccess {
    public final CameraCharacteristics characteristics;

    public CameraDeviceInfo(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public Object getCharacteristic(CameraCharacteristics.Key key) {
        return characteristics.get(key);
    }
}
