// Stand-in for the camera library's frame, holding its CaptureResultData.
package unnamed;

public final class FrameData {
    public Object result;
}
