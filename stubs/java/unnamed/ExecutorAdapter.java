// Stand-in for the camera library's executor wrapper.
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    public final Executor executor;

    public ExecutorAdapter(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
