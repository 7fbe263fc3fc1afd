// Stand-in for the library's lock object.
package unnamed;

public final class Marker {
    public final int id;

    public Marker(int id) {
        this.id = id;
    }
}
