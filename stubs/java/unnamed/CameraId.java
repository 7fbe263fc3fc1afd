// Stand-in for the camera library's camera id value.
package unnamed;

import java.util.Objects;

public final class CameraId {
    public final String value;

    public CameraId(String value) {
        this.value = value;
    }

    public static void validate(String value) {
        Objects.requireNonNull(value, "cameraId");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CameraId && value.equals(((CameraId) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
