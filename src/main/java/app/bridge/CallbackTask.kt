/*
 * A Runnable that calls one listener method chosen by kind and casts the value to that method's
 * parameter type.
 */
package app.bridge

import androidx.camera.core.ImageProxy
import app.capture.CaptureRequestState

// Hands a capture request's final result to its listener: 0 an error, 1 an image in memory, 2 a saved file.
class CallbackTask(
    @JvmField val kind: Int,
    @JvmField val listener: CaptureRequestState.Listener,
    @JvmField val value: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> listener.onError(value as CompleterValue)
            1 -> listener.onCaptureSuccess(value as ImageProxy)
            else -> listener.onImageSaved(value as CaptureOutcome.Result)
        }
    }
}
