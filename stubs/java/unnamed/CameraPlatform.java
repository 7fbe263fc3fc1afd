// Stand-in for the camera library's camera platform.
package unnamed;

public final class CameraPlatform {
}
