// Stand-in for the camera library's stream configuration source of a camera.
package unnamed;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

public class CharacteristicsHolder {
    public CameraDeviceInfo characteristics;

    // The output sizes of the format.
    public Size[] getOutputSizes(int format) {
        return ((StreamConfigurationMap) new TaskDispatcher(19, this).invoke()).getOutputSizes(format);
    }
}
