/*
 * Forwards the queue-empty event straight to the callback on the calling thread; a null session
 * throws NullPointerException before the callback is called.
 */
package app.compat

import android.hardware.camera2.CameraCaptureSession

object SessionCallbackCompat {
    /** Tells [callback] that [session] has no capture requests queued (API 26+). */
    @JvmStatic
    fun forward(callback: CameraCaptureSession.StateCallback, session: CameraCaptureSession?) {
        callback.onCaptureQueueEmpty(session!!)
    }
}
