// Stand-in for the camera library's 3A controller: keeps the last value asked for each setting.
package unnamed;

import java.util.List;

public final class Controller3A {
    // Exposure, focus, white balance, the fourth setting, then the three region lists.
    public final Object[] settings = new Object[7];

    // Bit 1 << i of defaults leaves setting i unset; null values leave it as it was.
    public static UpdateResult update3A(Controller3A controller, ExposureMode exposureMode, FocusMode focusMode,
            WhiteBalanceMode whiteBalanceMode, Object fourth, List exposureRegions, List focusRegions,
            List whiteBalanceRegions, int defaults) {
        Object[] asked = {exposureMode, focusMode, whiteBalanceMode, fourth, exposureRegions, focusRegions,
                whiteBalanceRegions};
        for (int i = 0; i < asked.length; i++) {
            if ((defaults & (1 << i)) != 0) asked[i] = null;
            if (asked[i] != null) controller.settings[i] = asked[i];
        }
        return new UpdateResult(asked);
    }
}
