// Stand-in for the camera library's exposure mode value.
package unnamed;

public final class ExposureMode {
    public final int mode;

    public ExposureMode(int mode) {
        this.mode = mode;
    }
}
