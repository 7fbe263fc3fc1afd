// Stand-in for the coroutine library's parent context handed to a new coroutine.
package unnamed;

public interface Continuation2 {
}
