// Stand-in for the camera library's use-case config factory.
package unnamed;

public final class UseCaseConfigFactory {
}
