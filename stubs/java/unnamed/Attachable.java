// Stand-in for the library's attachable (fragment-like) entry.
package unnamed;

public interface Attachable {
    void detach();
}
