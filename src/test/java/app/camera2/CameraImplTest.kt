/*
 * Tests how CameraImpl reacts when use cases are detached or made inactive, and checks the
 * wrappers around Android camera callbacks. attach writes an active SessionConfig entry straight
 * into the attach state. detach runs job 17 with a UseCaseInfo list. open idles the main looper
 * until the camera reaches OPENED. With a direct executor and a main-looper handler, state changes
 * are visible right after each job or idle.
 */
package app.camera2

import android.graphics.SurfaceTexture
import android.hardware.camera2.*
import android.hardware.camera2.impl.*
import android.os.*
import android.util.Rational
import android.view.Surface
import app.bridge.CaptureTaskRunnable
import app.bridge.Preview
import app.camera2.CameraImpl.InternalState.*
import app.cameraimpl.SessionConfig
import app.compat.*
import app.executor.DirectExecutor
import java.util.concurrent.CompletableFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraImplTest {
    /**
     * Registers camera 0 with default characteristics in the shadow manager so CameraImpl can open
     * it.
     */
    private val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
        .also { shadowOf(it).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics()) }
    private val cam = CameraImpl("0", manager, DirectExecutor, Handler(Looper.getMainLooper()))

    private fun attach(name: String, attached: Boolean = true) {
        // Each entry has one surface and starts active; the caller sets the attached flag.
        cam.attachState.attachInfos[name] = CameraImpl.AttachInfo(SessionConfig(listOf(Surface(SurfaceTexture(0)))))
            .apply { this.attached = attached; active = true }
    }

    private fun detach(name: String) =
        CaptureTaskRunnable(17, cam, arrayListOf(CameraImpl.UseCaseInfo(name, if (name == "p") Preview::class.java else Any::class.java))).run()

    private fun open() {
        // Updates the session config, asks to open, then drains the looper so the device callbacks
        // arrive before the state check.
        cam.updateSessionConfig()
        cam.openIfNeeded()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OPENED, cam.state)
    }

    @Test
    fun detachingLastUseCaseClosesCamera() {
        attach("p")
        open()
        // Preview ratio and zoom are changed so the test can see them reset when the last use case
        // leaves.
        with(cam.control) { meteringControl.previewRatio = Rational(4, 3); zoomControl.ratio = 2f }
        detach("p")
        assertEquals(INITIALIZED, cam.state)
        assertNull(cam.cameraDevice)
        // Closing clears the preview ratio and puts the zoom ratio back to 1.
        assertNull(cam.control.meteringControl.previewRatio)
        assertEquals(1f, cam.control.zoomControl.ratio)
    }

    @Test
    fun detachingOneOfTwoKeepsCameraOpen() {
        attach("p")
        attach("v")
        open()
        val device = cam.cameraDevice
        // Detaching v while p stays attached keeps the device and state and removes only v's
        // entry.
        detach("v")
        val session = cam.captureSession
        detach("v") // no longer attached: nothing changes
        assertSame(session, cam.captureSession)
        assertEquals(OPENED, cam.state)
        assertSame(device, cam.cameraDevice)
        assertEquals(setOf("p"), cam.attachState.attachInfos.keys)
    }

    @Test
    fun closingFollowsInternalState() {
        // Each case gives a starting state, whether a reopen is pending, and the state after the
        // last use case is detached. PENDING_OPEN and OPENING fall back to INITIALIZED, REOPENING
        // moves to CLOSING, and RELEASING stays as it is.
        for ((state, pending, end) in listOf(
            Triple(PENDING_OPEN, false, INITIALIZED), Triple(OPENING, true, INITIALIZED),
            Triple(REOPENING, false, CLOSING), Triple(RELEASING, false, RELEASING))) {
            attach("p")
            cam.setState(state)
            // Only the OPENING case runs with a pending reopen future in place.
            if (pending) cam.reopenTracker.pending = CompletableFuture<Unit>()
            detach("p")
            assertEquals(end, cam.state)
        }
        attach("p")
        cam.setState(PENDING_OPEN)
        // A device that is present while the state is PENDING_OPEN makes detaching throw
        // IllegalStateException.
        cam.cameraDevice = Shadow.newInstanceOf(CameraDeviceImpl::class.java)
        assertThrows(IllegalStateException::class.java) { detach("p") }
    }

    @Test
    fun inactiveUseCaseKeepsOnlyAttachedEntriesAndOpens() {
        attach("p")
        attach("gone", attached = false)
        // Job 18 marks p inactive, drops gone because it was not attached, and ignores unknown;
        // the camera then starts opening.
        for (name in listOf("p", "gone", "unknown")) CaptureTaskRunnable(18, cam, name).run()
        assertFalse(cam.attachState.attachInfos["p"]!!.active)
        assertEquals(setOf("p"), cam.attachState.attachInfos.keys)
        assertEquals(OPENING, cam.state)
    }

    @Test
    fun callbacksReachWrappedAndroidCallbacks() {
        val calls = ArrayList<String>()
        val s = SessionCallbacks.ExecutorCallback(DirectExecutor, object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(x: CameraCaptureSession) { calls += "conf" }
            override fun onConfigureFailed(x: CameraCaptureSession) { calls += "failed" }
            override fun onReady(x: CameraCaptureSession) { calls += "ready" }
            override fun onCaptureQueueEmpty(x: CameraCaptureSession) { calls += "empty" }
            override fun onClosed(x: CameraCaptureSession) { calls += "closed" }
        })
        val d = CameraDeviceCompat.CameraStateHolder(DirectExecutor, object : CameraDevice.StateCallback() {
            override fun onOpened(x: CameraDevice) { calls += "opened" }
            override fun onDisconnected(x: CameraDevice) { calls += "disc" }
            override fun onError(x: CameraDevice, e: Int) {}
            override fun onClosed(x: CameraDevice) { calls += "shut" }
        })
        // Each Android callback passes through the executor wrapper to the wrapped callback in
        // call order; onError records nothing, so it does not appear in the list.
        Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java).let { s.onConfigured(it); s.onConfigureFailed(it); s.onReady(it); s.onCaptureQueueEmpty(it); s.onClosed(it) }
        Shadow.newInstanceOf(CameraDeviceImpl::class.java).let { d.onOpened(it); d.onDisconnected(it); d.onClosed(it) }
        assertEquals(listOf("conf", "failed", "ready", "empty", "closed", "opened", "disc", "shut"), calls)
    }

    @Test
    fun sessionReportsItsEndOnce() {
        val finished = ArrayList<SessionHandle?>()
        val session = SynchronizedSession(DirectExecutor) { finished += it }
        // Closing twice reports the session to the listener only once.
        session.close()
        session.close()
        assertEquals(listOf<SessionHandle?>(session), finished)
    }
}
