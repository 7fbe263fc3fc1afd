// Stand-in for the camera library's white balance mode value.
package unnamed;

public final class WhiteBalanceMode {
    public final int mode;

    public WhiteBalanceMode(int mode) {
        this.mode = mode;
    }
}
