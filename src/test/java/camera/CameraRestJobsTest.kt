/*
 * Robolectric tests for the camera module's jobs, futures and observables, each job run directly
 * by a numeric kind on a same-thread executor. Helpers turn a callback into a future and read back
 * a future's failure cause. The shared heard list gathers whatever observers and callbacks
 * receive, so several tests end with one ordered list comparison. Cases cover combined-future
 * timeouts, observer registration, surface lifetime, torch and zoom, preview requests,
 * capture-session resume and listener pruning, completer bridges, and a delayed post on the main
 * looper.
 */
package camera

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.os.Looper
import android.os.OperationCanceledException
import android.os.Process
import android.os.SystemClock
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import app.analytics.AnalyticsTask
import app.bridge.ActionRunnable
import app.bridge.CallbackDispatcher
import app.bridge.CaptureTaskRunnable
import app.bridge.ReviewFlowCallback
import app.bridge.SurfaceRequestHolder
import app.bridge.TaskAdapter
import app.bridge.TaskRunnable
import app.camerahost.CameraHost
import app.cameraimpl.ConstantObservable
import app.concurrent.SerialExecutor
import app.dispatch.CallbackHandler
import app.dispatch.DispatchRunnable
import app.dispatch.TaskRunner
import app.futures.CombinedFuture
import app.observe.ObservableValue
import app.observe.StateSource
import app.video.VideoOutput
import com.google.common.util.concurrent.ListenableFuture
import core.CancelResult
import core.CancelState
import dispatch.DispatchTask
import functions.ResultFunction
import futures.Futures
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.TotalCaptureResultBuilder
import preview.PreviewController
import result.ResultEvent
import sessions.CameraManagerCompat
import shared.CameraStatus
import shared.ObserverMap
import shared.StateObservable
import surface.DeferrableSurface
import surface.SurfaceSpec
import surfaces.ReleasableOutput
import tasks.ActivityTask
import zoom.ZoomCallback

@RunWith(RobolectricTestRunner::class)
class CameraRestJobsTest {
    private val direct = Executor { it.run() }
    /**
     * Collects every value and error the tests observe, in arrival order, so each test ends with
     * one list comparison.
     */
    private val heard = ArrayList<Any?>()

    /**
     * Values are stored as they are and errors by simple class name, so results and failures can
     * share heard.
     */
    private inner class Rec : StateSource.StateListener, VideoOutput.ResultCallback {
        override fun onNewData(value: Any?) { heard += value }
        override fun onError(t: Throwable) { heard += t.javaClass.simpleName }
    }

    /**
     * Blocks until the future completes and returns its failure cause, or null when it succeeded.
     */
    private fun fails(f: ListenableFuture<*>) = try { f.get(); null } catch (e: ExecutionException) { e.cause }

    /**
     * Hands the completer to block; the returned string only labels the future for debugging.
     */
    private fun future(block: (CallbackToFutureAdapter.Completer<Any?>) -> Unit): ListenableFuture<*> =
        CallbackToFutureAdapter.getFuture(CallbackToFutureAdapter.Resolver<Any?> { block(it); "test" })

    @Test
    fun combinedFutureTimeOutCancelsInputsOnlyWhilePending() {
        val input = ResolvableFuture.create<Any?>()
        val combined = CombinedFuture(listOf(input))
        // While the combined input is still pending, kind 1 fails the outer future with
        // TimeoutException and cancels both the combined future and its input.
        val outer = future { AnalyticsTask(SerialExecutor(direct), combined, it, 1).run() }
        assertTrue(fails(outer) is TimeoutException && combined.isCancelled && input.isCancelled)
        val done = CombinedFuture(listOf(ResolvableFuture.create<Any?>().apply { set(4) }))
        // Kind 4 on an already completed combined future never touches the completer, so the outer
        // future stays pending.
        val untouched = future { DispatchRunnable(4, done, it).run() }
        assertEquals(listOf(4), done.get())
        assertFalse(untouched.isDone)
    }

    @Test
    fun observablesReachAndDropObservers() {
        val rec = Rec()
        val registry = CameraHost.StateRegistry()
        // Kind 4 adds rec to the registry and sends it the current state at once; kind 12 then
        // removes it.
        AnalyticsTask(registry, rec, direct, 4).run()
        DispatchRunnable(12, registry, rec).run()
        assertTrue(registry.observers.isEmpty())
        val failed = ResolvableFuture.create<Any?>().apply { setException(IllegalStateException()) }
        // A constant observable over a failed future reports ExecutionException to rec, not the
        // inner IllegalStateException.
        CaptureTaskRunnable(3, ConstantObservable(failed), rec).run()
        val value = ObservableValue()
        val wrapper = ObservableValue.ValueObserver(direct, rec)
        value.liveData.observers[wrapper] = direct
        // An error then a value are posted, and the wrapper forwards RuntimeException and 1 in
        // that order.
        value.liveData.post(null, RuntimeException())
        value.liveData.post(1, null)
        // Kind 5 detaches the wrapper, so the later 7 never reaches heard.
        DispatchRunnable(5, value, wrapper).run()
        value.liveData.post(7, null)
        val status = StateObservable()
        status.state.observers[ObserverMap.Observer { heard += it.value }] = direct
        // Kind 11 sets the status, and the map observer receives OPEN.
        ActionRunnable(11, status, CameraStatus.OPEN).run()
        assertEquals(listOf(registry.currentState, "ExecutionException", "RuntimeException", 1, CameraStatus.OPEN), heard)
    }

    @Test
    fun surfaceTerminatesOnceClosedAndUnusedAndReleases() {
        // USED_COUNT is global, so the test compares against its starting value rather than zero.
        val used = DeferrableSurface.USED_COUNT.get()
        val surface = DeferrableSurface()
        surface.incrementUseCount()
        surface.close()
        // Closing while still in use keeps the surface registered and its termination future
        // pending.
        assertTrue(surface in SurfaceRegistry.activeSurfaces && !surface.terminationFuture.isDone)
        surface.decrementUseCount()
        // The last decrement after close completes termination and unregisters it, leaving the
        // global count where it began.
        assertTrue(surface.terminationFuture.isDone && surface !in SurfaceRegistry.activeSurfaces)
        assertEquals(used, DeferrableSurface.USED_COUNT.get())
        val texture = SurfaceTexture(0)
        val released = Surface(texture)
        // Kind 18 releases the Surface, which is then no longer valid.
        DispatchRunnable(18, released, texture).run()
        assertFalse(released.isValid)
    }

    @Test
    fun torchAndLinearZoom() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
        // Only camera 0 is registered, so camera 9 below fails with IllegalArgumentException.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // Kind 2 turns the torch on for the controller's camera.
        future { CallbackHandler(CameraController.TorchRequest(CameraController(manager, "0")), 2).attachCompleter(it) }.get()
        assertTrue(shadowOf(manager).getTorchMode("0"))
        val noCamera = future { CallbackHandler(CameraController.TorchRequest(CameraController(manager, "9")), 2).attachCompleter(it) }
        assertTrue(fails(noCamera) is IllegalArgumentException)
        val zoom = LinearZoomController(direct, 1f, 4f)
        CallbackToFutureAdapter.getFuture(ReviewFlowCallback(1, zoom, ZoomCallback(0.5f))).get()
        // Half of the 1-to-4 range yields ratio 1.6, not the arithmetic midpoint 2.5.
        assertEquals(1.6f, zoom.zoomRatio, 1e-4f)
        zoom.active = false
        // Once inactive, the controller rejects a zoom request with OperationCanceledException.
        assertTrue(fails(CallbackToFutureAdapter.getFuture(ReviewFlowCallback(1, zoom, ZoomCallback(1f)))) is OperationCanceledException)
    }

    @Test
    fun previewReplacesAndCancelsItsSurfaceRequest() {
        val preview = PreviewController(direct) { heard += it }
        val spec = SurfaceSpec(Size(4, 3), 0)
        val (first, second) = List(2) { SurfaceRequestHolder(spec.resolution) }
        DispatchTask(preview, first, spec, 1).run()
        DispatchTask(preview, second, spec, 1).run()
        // A second request for the same spec completes the first, leaves the second pending and
        // makes it current; the listener hears both in order.
        assertTrue(first.isDone() && !second.isDone() && preview.request === second)
        assertEquals(listOf(first, second), heard)
    }

    @Test
    fun availabilityReachesWrappedCallback() {
        val availability = object : CameraManager.AvailabilityCallback() {
            override fun onCameraAvailable(id: String) { heard += "+$id" }
            override fun onCameraUnavailable(id: String) { heard += "-$id" }
        }
        // Both availability calls pass through the executor to the wrapped callback with their
        // ids.
        CameraManagerCompat.AvailabilityCallbackWrapper(direct, availability).run { onCameraAvailable("0"); onCameraUnavailable("1") }
        assertEquals(listOf("+0", "-1"), heard)
    }

    @Test
    fun sessionResumesOnlyWhenOpenedAndDropsMatchedListeners() {
        val session = CaptureSession(direct)
        // Robolectric shadows supply a session and a request without a real camera.
        session.session = Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java)
        session.sessionConfig = Shadow.newInstanceOf(CaptureRequest::class.java)
        // Before OPENED, resuming leaves repeatingSequenceId at -1; once OPENED it submits a
        // repeating request, which gets sequence 1 here.
        CallbackDispatcher(session, 0).resumeIfOpened()
        assertEquals(-1, session.repeatingSequenceId)
        session.state = CaptureSession.State.OPENED
        CallbackDispatcher(session, 0).resumeIfOpened()
        assertEquals(1, session.repeatingSequenceId)
        val waiting = CaptureListener { false }
        session.listeners += listOf(CaptureListener { true }, waiting)
        // Kind 11 delivers a capture result; listeners returning true are removed and the one
        // returning false stays.
        TaskRunnable(11, session, TotalCaptureResultBuilder.newBuilder().build()).run()
        assertEquals(setOf(waiting), session.listeners)
    }

    @Test
    fun completersQueriesAndCancellation() {
        assertEquals(3, Futures.Settable().apply { set(3) }.future.get())
        assertTrue(ReleasableOutput().apply { markReadyToRelease() }.readyToRelease.isDone)
        // Kind 1 passes on the 5 already held by the deferred.
        assertEquals(5, CallbackToFutureAdapter.getFuture(TaskAdapter(1, CompletableDeferred<Any?>(5), "d")).get())
        val ref = AtomicReference<CallbackToFutureAdapter.Completer<Any?>>()
        // Kind 0 stores the completer in ref, so the test can complete the future afterwards.
        val kept = CallbackToFutureAdapter.getFuture(TaskAdapter(0, ref, "k"))
        assertTrue(ref.get().set(6) && kept.get() == 6)
        val handle = CameraHandle()
        handle.pendingUseCase = "preview"
        handle.useCaseRegistry += CameraHandle.useCaseId("preview")
        // Kind 12 answers true while the pending use case's id is in the registry, and false once
        // the pending use case is cleared.
        assertEquals(true, future { TaskRunner(12, handle, it).run() }.get())
        handle.pendingUseCase = null
        assertEquals(false, future { TaskRunner(12, handle, it).run() }.get())
        val cancel = CancelState { heard += it }
        // With cancelled still false, t1 is not forwarded; after it is set, t2 is.
        TaskRunnable(2, cancel, CancelResult("t1")).run()
        cancel.cancelled.set(true)
        TaskRunnable(2, cancel, CancelResult("t2")).run()
        CallbackHandler(ResultFunction { heard.add(it.resultCode) }, 0).onActivityResult(ResultEvent(-1, null))
        // The runnable records the thread priority it runs under, which must be -16.
        ActivityTask(Runnable { heard += Process.getThreadPriority(Process.myTid()) }, 0).run()
        assertEquals(listOf("t2", -1, -16), heard)
    }

    @Test
    fun profileStepPostedFiveToSixSecondsOut() {
        val start = SystemClock.uptimeMillis()
        ActionRunnable(7, Unit, RuntimeEnvironment.getApplication()).run()
        val looper = shadowOf(Looper.getMainLooper())
        // Kind 7 posts one task to the main looper due 5000 to 5999 ms after start; idling six
        // seconds runs it and leaves nothing queued.
        assertTrue(looper.nextScheduledTaskTime.toMillis() - start in 5000..5999)
        looper.idleFor(Duration.ofSeconds(6))
        assertTrue(looper.isIdle)
    }
}
