// Stand-in for the coroutine library's holder of the context passed to the undelivered-element handler.
package unnamed;

public final class hn0 {
    public Object R;
}
