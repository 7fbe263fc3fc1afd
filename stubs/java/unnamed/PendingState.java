// Stand-in for the camera library's "no value yet" state of an observable.
package unnamed;

public final class PendingState {
}
