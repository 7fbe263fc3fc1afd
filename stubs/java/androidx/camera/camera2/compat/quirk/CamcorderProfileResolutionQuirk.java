// Stand-in for the camera library's CamcorderProfileResolutionQuirk: the quirk class; it keeps the stream configuration source its resolutions come from.
package androidx.camera.camera2.compat.quirk;

import unnamed.CharacteristicsHolder;

public final class CamcorderProfileResolutionQuirk {
    // Answers the output sizes of a format.
    public final CharacteristicsHolder sizes;

    public CamcorderProfileResolutionQuirk(CharacteristicsHolder sizes) {
        this.sizes = sizes;
    }
}
