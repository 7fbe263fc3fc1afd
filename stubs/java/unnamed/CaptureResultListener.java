// Stand-in for the camera library's capture result listener.
package unnamed;

public interface CaptureResultListener {
    void onCaptureResult(CaptureSession session, long frameNumber, FrameData frameData);
}
