// Stand-in for the camera library's pipe thread config; bits of defaults mark settings left default.
package unnamed;

public final class ExecutorConfig {
    public final ExecutorAdapter executor;
    public final int defaults;

    public ExecutorConfig(ExecutorAdapter executor, int defaults) {
        this.executor = executor;
        this.defaults = defaults;
    }
}
