/*
 * Casts target to CaptureStage and error to CompleterValue, so other types throw
 * ClassCastException; kind is stored but never read here.
 */
package app.dispatch2

import app.bridge.CallbackTask
import app.bridge.CompleterValue
import app.capture.CaptureStage
import app.threading.ThreadChecks

// Kind 0 (the only one): a capture request failed; on the main thread, report the error to its listener.
class CallbackRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val error: Any?) : Runnable {
    override fun run() {
        val state = (target as CaptureStage).requestState
        ThreadChecks.checkMainThread()
        // An aborted request gets no result.
        if (!state.aborted) {
            // The request is marked complete before the error is handed to its listener's
            // executor.
            state.markCompleted()
            state.listener.executor().execute(CallbackTask(0, state.listener, error as CompleterValue))
        }
    }
}
