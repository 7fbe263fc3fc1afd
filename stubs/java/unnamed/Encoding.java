// Stand-in for the encoder library's integer-encoding choice.
package unnamed;

public final class Encoding {
    public static final Encoding DEFAULT = new Encoding();
}
