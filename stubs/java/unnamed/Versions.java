// Stand-in for the coroutine library's version constant.
package unnamed;

public final class Versions {
    public static int current;
}
