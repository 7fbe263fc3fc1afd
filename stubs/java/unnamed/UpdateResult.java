// Stand-in for the camera library's completed 3A update: what was asked for.
package unnamed;

public final class UpdateResult {
    public final Object[] asked;

    public UpdateResult(Object[] asked) {
        this.asked = asked;
    }
}
