// Stand-in for the coroutine library's state holder.
package unnamed;

public final class State {
    public volatile Object value;

    public State(Object value) {
        this.value = value;
    }
}
