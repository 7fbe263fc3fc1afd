// Stand-in for the camera library's system component.
package unnamed;

public final class CameraSystemComponent {
    public Holder holder;
}
