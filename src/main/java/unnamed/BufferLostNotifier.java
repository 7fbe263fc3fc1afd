/*
 * Carries one lost-buffer report as a Runnable: the constructor captures the holder, session,
 * request, surface and frame number, and run later passes them unchanged to the holder's callback,
 * so the report can be handed to whatever executor or thread runs it.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

// Reports a lost capture buffer to the wrapped capture callback.
public final class BufferLostNotifier implements Runnable {
    @Override
    public final void run() {
        // The arguments go in the order onCaptureBufferLost declares: session, request, surface,
        // then frame number.
        this.holder.callback.onCaptureBufferLost(this.session, this.request, this.surface, this.frameNumber);
    }

    public BufferLostNotifier(CaptureHolder captureHolder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long frameNumber) {
        this.holder = captureHolder;
        this.session = cameraCaptureSession;
        this.request = captureRequest;
        this.surface = surface;
        this.frameNumber = frameNumber;
    }

    public final CaptureHolder holder;
    public final CaptureRequest request;

    public final long frameNumber;

    public final CameraCaptureSession session;
    public final Surface surface;
}
