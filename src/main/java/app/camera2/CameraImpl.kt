/*
 * Drives one camera device through an internal state machine. openIfNeeded opens the device when
 * use cases are attached, and the device callback records the device and opens a capture session.
 * Closing waits until every released session has reported that it finished. Sessions are
 * SynchronizedSession objects: resetSession moves the current one into the releasing set and
 * starts a fresh one, and each session's finish callback removes itself and retries the close.
 * Session surfaces come from updateSessionConfig, which has to run before openCaptureSession,
 * because a null config means no session is created.
 */
package app.camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.util.Log
import android.util.Rational
import app.cameraimpl.SessionConfig
import app.compat.CameraDeviceCompat
import app.compat.SessionCallbacks
import java.util.concurrent.Executor
import java.util.concurrent.Future

/**
 * A camera device and the use cases attached to it. Camera2 calls back on [handler]; all work,
 * callbacks included, runs on [executor].
 */
class CameraImpl(
    private val cameraId: String,
    private val manager: CameraManager,
    private val executor: Executor,
    private val handler: Handler,
) {
    enum class InternalState { INITIALIZED, PENDING_OPEN, OPENING, OPENED, CONFIGURED, CLOSING, REOPENING, RELEASING, RELEASED }

    class UseCaseInfo(private val name: String, private val type: Class<*>) {
        fun name() = name

        fun type() = type
    }

    class AttachInfo(val config: SessionConfig) {
        var attached = false
        var active = false
    }

    /** Use cases by name; only attached ones count, and only attached active ones stream. */
    class AttachState {
        /**
         * LinkedHashMap keeps insertion order, so the config lists, and with them the session's
         * surfaces, follow the order in which use cases were first added.
         */
        val attachInfos = LinkedHashMap<String, AttachInfo>()

        /**
         * A name missing from the map counts as detached.
         */
        fun isAttached(name: String) = attachInfos[name]?.attached == true

        fun attachedConfigs() = attachInfos.values.filter { it.attached }.map { it.config }

        fun activeConfigs() = attachInfos.values.filter { it.attached && it.active }.map { it.config }
    }

    class MeteringControl {
        var previewRatio: Rational? = null
    }

    class ZoomControl {
        var ratio = 1f

        /** An inactive camera is back at no zoom. */
        fun setActive(active: Boolean) {
            if (!active) ratio = 1f
        }
    }

    class Control {
        val meteringControl = MeteringControl()
        val zoomControl = ZoomControl()

        /** Single capture requests waiting for a session. */
        val requests = ArrayList<CaptureRequest>()

        /** Session configs of the attached use cases. */
        var configs: List<SessionConfig> = emptyList()

        fun clearRequests() = requests.clear()

        fun setCameraActive(active: Boolean) = zoomControl.setActive(active)
    }

    /** A scheduled reopen of the device, if any. */
    class ReopenTracker {
        var pending: Future<*>? = null

        /** Cancels the pending reopen; false when there was none or it could not be cancelled. */
        fun cancel(): Boolean {
            val reopen = pending ?: return false
            pending = null
            // cancel(false) lets a reopen that is already running finish; pending is cleared
            // first, so a second cancel returns false.
            return reopen.cancel(false)
        }
    }

    val attachState = AttachState()
    val control = Control()
    val reopenTracker = ReopenTracker()
    var cameraDevice: CameraDevice? = null
    /**
     * The session's finish callback touches releasing only when it runs, which is after
     * construction has set that field.
     */
    var captureSession = newCaptureSession()
    private var sessionConfig: SessionConfig? = null
    /**
     * Holds sessions that are closed but not yet reported finished; the device closes only once
     * this set is empty.
     */
    private val releasing = HashSet<SessionHandle?>()
    private var current = InternalState.INITIALIZED
    val state get() = current

    private val deviceCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            // Closed while opening: the device goes as soon as the sessions are released.
            if (current == InternalState.CLOSING) return closeIfReleased()
            // Otherwise the device is marked opened, and a session is requested at once with
            // whatever sessionConfig holds.
            setState(InternalState.OPENED)
            openCaptureSession()
        }

        // A disconnect is handled as a device error, so both close the device and return to
        // INITIALIZED, where openIfNeeded can open it again.
        override fun onDisconnected(camera: CameraDevice) = onError(camera, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE)

        override fun onError(camera: CameraDevice, error: Int) {
            debugLog("Device error $error", null)
            camera.close()
            cameraDevice = null
            setState(InternalState.INITIALIZED)
        }
    }

    fun setState(state: InternalState) {
        // Every transition is logged with its old and new state, for example 'INITIALIZED -->
        // OPENING'.
        debugLog("Transitioning camera internal state: $current --> $state", null)
        current = state
    }

    fun debugLog(message: String, error: Throwable?) {
        // Messages are prefixed with the camera id in braces; camera '0' logs '{0} Unable to open
        // camera'.
        Log.d("Camera2CameraImpl", "{$cameraId} $message", error)
    }

    fun newCaptureSession() = SynchronizedSession(executor) { session ->
        releasing.remove(session)
        closeIfReleased()
    }

    fun updateControlConfig() {
        // Controls see every attached config, active or not, while the session sees only the
        // active ones.
        control.configs = attachState.attachedConfigs()
    }

    /** The next capture session streams to every active use case's surfaces. */
    fun updateSessionConfig() {
        val active = attachState.activeConfigs()
        // distinct passes a surface shared by two use cases to the session only once; configs [A,
        // B] and [B, C] give [A, B, C].
        sessionConfig = SessionConfig(active.flatMap { it.surfaces }.distinct())
    }

    /** Releases the capture session and starts a fresh one. */
    fun resetSession() {
        val old = captureSession
        captureSession = newCaptureSession()
        // The old session joins releasing before it closes, so a pending close holds off until
        // that session's finish callback removes it.
        releasing += old
        old.close()
    }

    /**
     * True when no session is between its close and its finish callback.
     */
    fun isSessionReleased() = releasing.isEmpty()

    fun finishClose() {
        cameraDevice = null
        setState(InternalState.INITIALIZED)
    }

    fun closeNow() {
        // If the session has not finished yet, closeIfReleased does nothing, and the close then
        // completes from the session's finish callback; outside CLOSING it never closes anything.
        resetSession()
        closeIfReleased()
    }

    private fun closeIfReleased() {
        // Both conditions must hold: in any other state a finished session changes nothing, and
        // while sessions are pending the device stays open.
        if (current != InternalState.CLOSING || releasing.isNotEmpty()) return
        cameraDevice?.close()
        finishClose()
    }

    /** Opens the device when it is closed and some use case is attached. */
    fun openIfNeeded() {
        // An open, opening or closing camera is left alone, as is one with no attached use case,
        // for example after every use case is detached.
        if (current != InternalState.INITIALIZED || attachState.attachedConfigs().isEmpty()) return
        setState(InternalState.OPENING)
        // openCamera can throw, for example SecurityException without camera permission; the state
        // then goes back so that a later call may try again.
        try {
            manager.openCamera(cameraId, CameraDeviceCompat.CameraStateHolder(executor, deviceCallback), handler)
        } catch (e: Exception) {
            debugLog("Unable to open camera", e)
            setState(InternalState.INITIALIZED)
        }
    }

    /** Creates the camera2 session for the current session config on the open device. */
    fun openCaptureSession() {
        // Without an open device or a session config, this returns without creating a session.
        val device = cameraDevice ?: return
        val config = sessionConfig ?: return
        // The session current at request time is captured, so the configured result can be matched
        // against whatever is current when it arrives.
        val session = captureSession
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) {
                session.session = configured
                // A session replaced while configuring is closed at once.
                if (session !== captureSession) configured.close()
            }

            // A failed configure is only logged; the state stays OPENED with no session.
            override fun onConfigureFailed(failed: CameraCaptureSession) = debugLog("Unable to configure camera", null)
        }
        device.createCaptureSession(config.surfaces, SessionCallbacks.ExecutorCallback(executor, callback), handler)
    }
}
