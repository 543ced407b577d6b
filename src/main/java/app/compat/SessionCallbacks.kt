/*
 * Makes capture session callbacks run on an executor. ExecutorCallback takes each event from the
 * camera and posts a task, so the wrapped callback is reached from the executor. Each task is
 * either an inline lambda or a shared runnable given a kind number, the wrapper and the session.
 * StateCallbackAdapter lets code holding only the wrapper reach the callback it forwards to.
 */
package app.compat

import android.hardware.camera2.CameraCaptureSession
import app.bridge.CaptureTaskRunnable
import app.bridge.EventTaskRunnable
import app.dispatch.DispatchRunnable
import app.dispatch.TaskRunner
import java.util.concurrent.Executor
import sessions.CaptureSessionCompat

object SessionCallbacks {
    /** A wrapper that exposes the session callback it forwards to. */
    interface StateCallbackAdapter {
        val callback: CameraCaptureSession.StateCallback
    }

    /** Passes each capture session callback on to [callback] on [executor]. */
    class ExecutorCallback(private val executor: Executor, override val callback: CameraCaptureSession.StateCallback) :
        CameraCaptureSession.StateCallback(), StateCallbackAdapter {
        override fun onConfigured(session: CameraCaptureSession) = executor.execute(TaskRunner(13, this, session))

        // A failed configuration goes through the compat wrapper, which ActionRunnable 12 unwraps.
        private val failure = CaptureSessionCompat.ExecutorStateCallback(executor, callback)

        /**
         * Called synchronously rather than posted; the compat wrapper was built with the same
         * executor and callback.
         */
        override fun onConfigureFailed(session: CameraCaptureSession) = failure.onConfigureFailed(session)

        override fun onReady(session: CameraCaptureSession) = executor.execute(DispatchRunnable(-1, this, session))

        override fun onActive(session: CameraCaptureSession) = executor.execute { callback.onActive(session) }

        override fun onCaptureQueueEmpty(session: CameraCaptureSession) =
            executor.execute(EventTaskRunnable(12, this, session))

        override fun onClosed(session: CameraCaptureSession) = executor.execute(CaptureTaskRunnable(20, this, session))
    }
}
