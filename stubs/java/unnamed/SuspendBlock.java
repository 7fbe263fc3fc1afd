// Stand-in for the coroutine library's suspend-lambda type (the coroutine body).
package unnamed;

public interface SuspendBlock {
}
