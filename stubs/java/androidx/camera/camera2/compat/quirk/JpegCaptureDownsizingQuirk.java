// Stand-in for the camera library's JpegCaptureDownsizingQuirk: the quirk class; its model list starts empty and is filled by whoever knows the devices.
package androidx.camera.camera2.compat.quirk;

import java.util.HashSet;
import java.util.Set;

public final class JpegCaptureDownsizingQuirk {
    // The shared instance that the quirk set holds.
    public static final JpegCaptureDownsizingQuirk INSTANCE = new JpegCaptureDownsizingQuirk();
    // Lower-case models.
    public static final Set AFFECTED_MODELS = new HashSet();
}
