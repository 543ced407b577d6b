/*
 * Wraps a capture-session state callback so its configuration results are handed to an executor.
 */
package sessions

import android.hardware.camera2.CameraCaptureSession
import app.bridge.ActionRunnable
import java.util.concurrent.Executor

object CaptureSessionCompat {
    /** Session state callback that runs [wrapped] on [executor]. */
    class ExecutorStateCallback(private val executor: Executor, @JvmField val wrapped: CameraCaptureSession.StateCallback) :
        CameraCaptureSession.StateCallback() {
        /**
         * Forwards the session to wrapped on the executor thread.
         */
        override fun onConfigured(session: CameraCaptureSession) = executor.execute { wrapped.onConfigured(session) }

        /**
         * Failures are posted as an ActionRunnable carrying this wrapper and the session. Other
         * state changes use the base class's empty defaults and are not forwarded.
         */
        override fun onConfigureFailed(session: CameraCaptureSession) = executor.execute(ActionRunnable(12, this, session))
    }
}
