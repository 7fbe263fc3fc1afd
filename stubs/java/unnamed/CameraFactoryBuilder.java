// Stand-in for the camera library's factory component builder.
package unnamed;

import android.content.Context;

public final class CameraFactoryBuilder {
    public Context context;
    public ExecutionConfig config;
    public CameraPipe pipe;
    public Holder holder;
    public CameraMetadataCache metadataCache;
    public CameraDeviceConfig deviceConfig;
}
