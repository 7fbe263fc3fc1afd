// Stand-in for the coroutine library's state-flow factory.
package unnamed;

public final class StateFlowFactory {
    public static State of(int value) {
        return new State(value);
    }
}
