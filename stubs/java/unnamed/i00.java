// Stand-in for the kotlin three-argument function type.
package unnamed;

public interface i00 {
    Object c(Object a, Object b, Object c);
}
