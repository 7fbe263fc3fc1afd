// Stand-in for the coroutine library's result of a blocking call.
package unnamed;

public final class CallResult {
    public final Object value;

    public CallResult(Object value) {
        this.value = value;
    }
}
