// Stand-in for the camera library's adapter over a session config.
package unnamed;

public final class SessionAdapter {
    public final vd config;

    public SessionAdapter(vd config) {
        this.config = config;
    }
}
