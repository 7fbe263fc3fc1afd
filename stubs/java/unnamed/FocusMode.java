// Stand-in for the camera library's focus mode value.
package unnamed;

public final class FocusMode {
    public final int mode;

    public FocusMode(int mode) {
        this.mode = mode;
    }
}
