/*
 * Tracks one still capture: its listener, an aborted flag, a future completed when the image is
 * captured, and a guard that allows a single completion.
 */
package app.capture

import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.CaptureOutcome
import app.bridge.CompleterValue
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

// One still-capture request in flight; read and changed on the main thread only.
class CaptureRequestState(@JvmField val listener: Listener) {
    // The app's callback for this request, run on its own executor.
    interface Listener {
        fun executor(): Executor
        fun onCaptureSuccess(image: ImageProxy)
        fun onImageSaved(result: CaptureOutcome.Result)
        fun onError(error: CompleterValue)
    }

    // Completed once the camera has captured the image.
    class Pending {
        lateinit var completer: CallbackToFutureAdapter.Completer<Any?>
        /**
         * getFuture runs the resolver at once, so completer is set before future is assigned and
         * can be used right after construction.
         */
        val future: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture { completer = it; "captureFuture" }
    }

    @JvmField var aborted = false
    val captureResult = Pending()
    private var completed = false

    fun markCompleted() {
        // A second call throws IllegalStateException, so a request finished twice fails loudly.
        check(!completed) { "The callback can only complete once." }
        completed = true
    }
}
