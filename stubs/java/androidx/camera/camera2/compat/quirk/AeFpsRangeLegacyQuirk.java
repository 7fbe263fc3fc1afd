// Stand-in for the camera library's AeFpsRangeLegacyQuirk: the quirk class; it keeps the camera it was found on.
package androidx.camera.camera2.compat.quirk;

import unnamed.CameraDeviceInfo;

public final class AeFpsRangeLegacyQuirk {
    public final CameraDeviceInfo info;

    public AeFpsRangeLegacyQuirk(CameraDeviceInfo info) {
        this.info = info;
    }
}
