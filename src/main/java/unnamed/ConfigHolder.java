/*
 * A shared instance slot plus a kind value; this class never assigns instance.
 */
package unnamed;

public final class ConfigHolder {
    public static volatile ConfigHolder instance;
    public final int kind;

    public ConfigHolder(int kind) {
        this.kind = kind;
    }
}
