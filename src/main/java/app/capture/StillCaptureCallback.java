/*
 * Settles one future from camera2 capture events. A completed capture sets it to the
 * TotalCaptureResult, a failed capture fails it with a CompleterValue naming the failure's reason
 * code, and an aborted sequence fails it saying the camera closed. Whichever event comes first
 * decides the outcome, because the completer ignores any later set or setException.
 */
package app.capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.bridge.CompleterValue;

// Settles a still capture's future from the camera's capture callbacks.
public final class StillCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private final CallbackToFutureAdapter.Completer<Object> completer;

    public StillCaptureCallback(CallbackToFutureAdapter.Completer<Object> completer) {
        this.completer = completer;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        completer.set(result);
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        // getReason() is an int code, so the message carries the raw number.
        completer.setException(new CompleterValue("Capture request failed with reason " + failure.getReason(), null));
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        completer.setException(new CompleterValue("Capture request is cancelled because camera is closed", null));
    }
}
