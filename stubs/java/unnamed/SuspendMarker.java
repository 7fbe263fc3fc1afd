// Stand-in for the coroutine library's "not taken now" answer of a channel.
package unnamed;

public final class SuspendMarker {
}
