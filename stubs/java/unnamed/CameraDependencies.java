// Stand-in for the camera library's pipe dependencies.
package unnamed;

public final class CameraDependencies {
    public final CameraSystemFactory factory;
    public final Holder holder;
    public final CameraPlatform platform;

    public CameraDependencies(CameraSystemFactory factory, Holder holder, CameraPlatform platform) {
        this.factory = factory;
        this.holder = holder;
        this.platform = platform;
    }
}
