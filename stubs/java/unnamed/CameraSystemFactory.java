// Stand-in for the camera library's system factory.
package unnamed;

public final class CameraSystemFactory {
}
