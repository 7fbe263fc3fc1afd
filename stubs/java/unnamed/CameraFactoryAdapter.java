// Stand-in for the camera library's camera factory, built from its builder.
package unnamed;

public final class CameraFactoryAdapter {
    public final CameraFactoryBuilder components;

    public CameraFactoryAdapter(CameraFactoryBuilder components) {
        this.components = components;
    }
}
