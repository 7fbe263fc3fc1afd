// Stand-in for the camera library's ImageCaptureFlashNotFireQuirk: the quirk class; its model lists start empty and are filled by whoever knows the devices.
package androidx.camera.camera2.compat.quirk;

import java.util.ArrayList;
import java.util.List;

public final class ImageCaptureFlashNotFireQuirk {
    // Lower-case models: a on any lens, b on the front lens only.
    public static final List a = new ArrayList();
    public static final List b = new ArrayList();
}
