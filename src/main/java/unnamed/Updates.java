/*
 * Offers a static update3A helper that nulls selected 3A arguments according to a bit mask, then
 * forwards them to the session's controller unless the session is already closed.
 */
package unnamed;

import java.util.List;

public interface Updates {
    // Bits of defaults mark arguments that fall back to null
    static UpdateResult update3A(CameraSession session, ExposureMode exposureMode, FocusMode focusMode,
            WhiteBalanceMode whiteBalanceMode, List exposureRegions, List focusRegions, List whiteBalanceRegions,
            int defaults) {
        // Example: defaults = 5 sets bits 1 and 4, so exposure and whiteBalance become null while
        // focus and all three region lists pass through unchanged.
        ExposureMode exposure = (defaults & 1) != 0 ? null : exposureMode;
        FocusMode focus = (defaults & 2) != 0 ? null : focusMode;
        WhiteBalanceMode whiteBalance = (defaults & 4) != 0 ? null : whiteBalanceMode;
        List exposureRegionList = (defaults & 8) != 0 ? null : exposureRegions;
        List focusRegionList = (defaults & 0x10) != 0 ? null : focusRegions;
        List whiteBalanceRegionList = (defaults & 0x20) != 0 ? null : whiteBalanceRegions;
        if (!session.closed.get()) {
            return Controller3A.update3A(session.controller, exposure, focus, whiteBalance, null,
                    exposureRegionList, focusRegionList, whiteBalanceRegionList, 8);
        }
        // A closed session is reported through Failures.illegalState with a message naming the
        // session instead of reaching the controller.
        Failures.illegalState("Cannot call update3A on ", session, " after close.");
        return null;
    }
}
