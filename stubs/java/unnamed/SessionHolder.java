// Stand-in for the camera library's holder of a session config.
package unnamed;

public final class SessionHolder {
    public SessionConfig session;
}
