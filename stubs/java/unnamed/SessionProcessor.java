// Stand-in for the camera library's session processor.
package unnamed;

public interface SessionProcessor {
}
