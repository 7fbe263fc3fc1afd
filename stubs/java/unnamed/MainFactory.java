// Stand-in for the coroutine library's Android main-dispatcher factory.
package unnamed;

public final class MainFactory {
}
