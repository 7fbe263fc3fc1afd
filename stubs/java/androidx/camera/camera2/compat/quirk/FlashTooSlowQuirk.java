// Stand-in for the camera library's FlashTooSlowQuirk: the quirk class; its model list starts empty and is filled by whoever knows the devices.
package androidx.camera.camera2.compat.quirk;

import java.util.ArrayList;
import java.util.List;

public final class FlashTooSlowQuirk {
    // Upper-case model prefixes.
    public static final List<String> AFFECTED_MODELS = new ArrayList<>();
}
