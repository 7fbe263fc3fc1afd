// Stand-in for the library's SDK response type.
package unnamed;

public final class ProvidesSdkResponse {
}
