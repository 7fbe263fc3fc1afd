// Stand-in for the camera library's ImageCaptureWithFlashUnderexposureQuirk: the quirk class; its model list starts empty and is filled by whoever knows the devices.
package androidx.camera.camera2.compat.quirk;

import java.util.ArrayList;
import java.util.List;

public final class ImageCaptureWithFlashUnderexposureQuirk {
    // Lower-case models.
    public static final List AFFECTED_MODELS = new ArrayList();
}
