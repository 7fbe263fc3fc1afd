// Stand-in for the camera library's metadata cache.
package unnamed;

public final class CameraMetadataCache {
}
