// Stand-in for a library class used only by its class literal.
package unnamed;

public final class fm0 {
}
