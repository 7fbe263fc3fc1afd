// Stand-in for the camera library's device config.
package unnamed;

public final class CameraDeviceConfig {
}
