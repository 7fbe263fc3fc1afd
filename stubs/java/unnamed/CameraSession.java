// Stand-in for the camera library's camera session.
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraSession {
    public final AtomicBoolean closed = new AtomicBoolean();
    public Controller3A controller;
}
