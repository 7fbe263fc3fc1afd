// Stand-in for the camera library's pipe factory.
package unnamed;

public final class CameraPipes {
    public static CameraPipe create(CameraPipeImpl config) {
        return new CameraPipe(config);
    }
}
