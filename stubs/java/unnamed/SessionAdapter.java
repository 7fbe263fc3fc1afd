// Stand-in for the camera library's adapter over a session config.
package unnamed;

public final class SessionAdapter {
    public final SessionConfig config;

    public SessionAdapter(SessionConfig config) {
        this.config = config;
    }
}
