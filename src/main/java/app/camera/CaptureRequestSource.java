/*
 * Lets a capture callback be registered with the camera before its real handler exists.
 * StillCaptureListener forwards completed, failed and aborted captures to whatever callback is set
 * at that moment, and drops them while none is set.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

// Source of the camera's capture requests.
public final class CaptureRequestSource {

    // Registered with a still capture; forwards the camera's callbacks to the callback set later.
    public static final class StillCaptureListener extends CameraCaptureSession.CaptureCallback {
        /**
         * Only the three overridden events are forwarded; others, such as progress, fall to the
         * base class's empty methods.
         */
        private volatile CameraCaptureSession.CaptureCallback callback;

        public void setCallback(CameraCaptureSession.CaptureCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // The volatile field is read once into a local, so a callback swapped or cleared
            // between the null check and the call cannot cause a NullPointerException.
            CameraCaptureSession.CaptureCallback c = callback;
            if (c != null) c.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            CameraCaptureSession.CaptureCallback c = callback;
            if (c != null) c.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
            CameraCaptureSession.CaptureCallback c = callback;
            if (c != null) c.onCaptureSequenceAborted(session, sequenceId);
        }
    }
}
