// Stand-in for the camera library's session config.
package unnamed;

public final class SessionConfig {
}
