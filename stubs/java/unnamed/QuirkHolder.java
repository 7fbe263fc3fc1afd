// Stand-in for the camera library's holder of a QuirkInput.
package unnamed;

public final class QuirkHolder {
    public Object input;
}
