// Stand-in for the camera library's camera pipe, made from its config.
package unnamed;

public final class CameraPipe {
    public final CameraPipeImpl config;

    public CameraPipe(CameraPipeImpl config) {
        this.config = config;
    }
}
