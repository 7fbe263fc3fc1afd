// Stand-in for the camera library's object graph: the lazy pipe and its companions.
package unnamed;

public final class CameraGraph {
    public LazyValue pipeLazy;
    public CameraMetadataCache metadataCache;
    public CameraDeviceConfig deviceConfig;
}
