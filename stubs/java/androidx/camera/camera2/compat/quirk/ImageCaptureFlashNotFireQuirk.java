// Stand-in for the camera library's ImageCaptureFlashNotFireQuirk: the quirk class; its model lists start empty and are filled by whoever knows the devices.
package androidx.camera.camera2.compat.quirk;

import java.util.ArrayList;
import java.util.List;

public final class ImageCaptureFlashNotFireQuirk {
    // Lower-case models: AFFECTED_MODELS on any lens, AFFECTED_FRONT_MODELS on the front lens only.
    public static final List AFFECTED_MODELS = new ArrayList();
    public static final List AFFECTED_FRONT_MODELS = new ArrayList();
}
