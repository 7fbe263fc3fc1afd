/*
 * On API 35 and above, copies the low-light boost state from each capture result into the
 * controller for its camera.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.os.Build;

/**
 * Listens to capture result to retrieve LOW_LIGHT_BOOST_STATE and use it to update the
 * low-light boost state tracking.
 */
public final class LowLightBoostListener implements CaptureResultListener {
    public final LowLightController controller;

    public LowLightBoostListener(LowLightController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onCaptureResult(CaptureSession captureSession, long frameNumber, FrameData frameData) {
        // CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE exists only from API 35, so older devices
        // skip all of this.
        if (Build.VERSION.SDK_INT >= 35) {
            LowLightController lowLightController = this.controller;
            // Results are dropped while the controller has no session or is disabled. A result
            // without the key is skipped below.
            if (lowLightController.session == null || !lowLightController.enabled) {
                return;
            }

            CaptureResultData resultData = (CaptureResultData) frameData.result;
            CaptureResult.Key<Integer> key = CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE;
            Integer stateInt = (Integer) resultData.values.get(key);
            if (stateInt == null) {
                return;
            }
            // Only 1 (active) is stored as 1; every other state, such as 0, is stored as 0.
            lowLightController.setState(lowLightController.cameraId, stateInt.intValue() != 1 ? 0 : 1);
        }
    }
}
