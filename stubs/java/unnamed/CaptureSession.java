// Stand-in for the camera library's capture session.
package unnamed;

public interface CaptureSession {
}
