// Stand-in for the coroutine library's completed-exceptionally state holding its cause.
package unnamed;

public final class ValueWrapper {
    public final Throwable value;

    public ValueWrapper(Throwable value) {
        this.value = value;
    }
}
