/*
 * A shared instance slot plus a kind value; this class never assigns instance.
 */
package unnamed;

public final class AppSingleton {
    public static volatile AppSingleton instance;
    public final int kind;

    public AppSingleton(int kind) {
        this.kind = kind;
    }
}
