/*
 * Holds one camera capture session and applies a single repeating request to it, keeping the
 * sequence id the session returns. Completed capture results are not handled on the camera
 * callback; each is posted, together with this session, as a task to the executor. Applying a null
 * config stops repeating and resets the sequence id.
 */
package camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import app.bridge.TaskRunnable
import java.util.concurrent.Executor

/**
 * One camera capture session: its state, the repeating request it keeps applied, and the
 * listeners waiting for a capture result (each dropped once it matches one).
 */
class CaptureSession(private val executor: Executor) {
    enum class State { UNINITIALIZED, OPENING, OPENED, CLOSED, RELEASED }

    @JvmField val lock = Any()
    @Volatile @JvmField var state = State.UNINITIALIZED
    @JvmField var session: CameraCaptureSession? = null
    @JvmField var sessionConfig: CaptureRequest? = null
    @JvmField var repeatingSequenceId = -1
    @JvmField val listeners: MutableSet<CaptureListener> = HashSet()

    private val resultCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(s: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) =
            executor.execute(TaskRunnable(11, this@CaptureSession, result))
    }

    /** Makes [config] the session's repeating request; null stops repeating. */
    fun applySessionConfig(config: CaptureRequest?) {
        // Without an open session the call does nothing and sessionConfig keeps its earlier value.
        val s = session ?: return
        sessionConfig = config
        if (config == null) {
            s.stopRepeating()
            // -1 marks that no repeating request is active, matching the initial value.
            repeatingSequenceId = -1
        } else {
            // A null handler makes the camera deliver callbacks on the calling thread's looper,
            // from which resultCallback hands each result on to executor.
            repeatingSequenceId = s.setRepeatingRequest(config, resultCallback, null)
        }
    }
}
