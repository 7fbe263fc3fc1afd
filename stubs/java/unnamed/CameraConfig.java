// Stand-in for the camera library's config: option lookup with a default.
package unnamed;

public interface CameraConfig {
    Object retrieveOption(CaptureOption option, Object defaultValue);
}
