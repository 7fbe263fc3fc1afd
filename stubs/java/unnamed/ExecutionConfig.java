// Stand-in for the camera library's execution config.
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutionConfig {
    public Executor executor;
}
