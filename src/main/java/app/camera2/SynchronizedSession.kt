/*
 * A capture session handle whose close runs at most once: it closes the camera2 session if one was
 * configured, then posts work to the executor.
 */
package app.camera2

import android.hardware.camera2.CameraCaptureSession
import app.bridge.CaptureTaskRunnable
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** A capture session as the camera holds it. */
interface SessionHandle {
    fun close()
}

/** Capture session that reports its end to [stateCallback] on [executor], once. */
class SynchronizedSession(private val executor: Executor, @JvmField val stateCallback: StateCallback) : SessionHandle {
    fun interface StateCallback {
        fun onSessionFinished(session: SessionHandle?)
    }

    /** The camera2 session, once configured. */
    @Volatile
    var session: CameraCaptureSession? = null
    private val closed = AtomicBoolean()

    override fun close() {
        // compareAndSet lets exactly one caller through, so repeated or concurrent closes close
        // the session and post only once.
        if (!closed.compareAndSet(false, true)) return
        session?.close()
        executor.execute(CaptureTaskRunnable(19, this, this))
    }
}
