/*
 * Mutable holder whose options can be set or replaced after creation.
 */
package unnamed;

public final class RequestState {
    public RequestOptions options;
}
