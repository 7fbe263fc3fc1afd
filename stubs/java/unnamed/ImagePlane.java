// Stand-in for the camera library's image plane.
package unnamed;

public interface ImagePlane {
}
