// Stand-in for the camera library's image info.
package unnamed;

public interface ImageInfo {
}
