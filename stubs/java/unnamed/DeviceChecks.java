// Stand-in for the camera library's hardware-level checks.
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public final class DeviceChecks {
    public static boolean isLegacy(CameraDeviceInfo info) {
        Integer level = (Integer) info.getCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        return level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }
}
