package unnamed;

import android.hardware.camera2.CameraManager;

// Forwards the id of each camera that becomes available to the sink.
public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    public final ProbeSink sink;

    public CameraAvailabilityCallback(ProbeSink probeSink) {
        this.sink = probeSink;
    }

    @Override
    public final void onCameraAvailable(final String id) {
        // CameraId.validate is called on the raw string before the wrapper is built.
        CameraId.validate(id);
        final CameraId cameraId = new CameraId(id);
        // This may block the availability callback's thread until the sink takes the id.
        CoroutineUtils.awaitResult(this.sink, cameraId);
    }
}
