// Stand-in for the camera library's CaptureSessionStuckQuirk: a marker class that the quirk set holds.
package androidx.camera.camera2.compat.quirk;

public final class CaptureSessionStuckQuirk {}
