// Stand-in for the camera library's pipe config.
package unnamed;

import android.content.Context;

public final class CameraPipeImpl {
    public final Context context;
    public final ExecutorConfig threads;
    public final CameraDependencies dependencies;

    public CameraPipeImpl(Context context, ExecutorConfig threads, CameraDependencies dependencies) {
        this.context = context;
        this.threads = threads;
        this.dependencies = dependencies;
    }
}
