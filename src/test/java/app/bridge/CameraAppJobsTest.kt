/*
 * Exercises camera helpers under Robolectric through numbered dispatch runnables: surface requests
 * and transformation listeners, capture-option clearing, callback removal, registry add and
 * remove, and a serial executor. Each test builds its target objects and runs one job against
 * them. DirectExecutor makes callbacks fire inline, so the test can assert on visible state right
 * away. CallbackToFutureAdapter futures show whether a job completed its completer at once or only
 * after a later event.
 */
package app.bridge

import android.graphics.*
import android.hardware.camera2.*
import android.util.*
import android.view.*
import androidx.concurrent.futures.*
import app.callbacks.*
import app.camera2.CaptureControl
import app.cameraimpl.SessionConfig
import app.camerahost.*
import app.concurrent.SerialExecutor
import app.dispatch.*
import app.executor.DirectExecutor
import app.video.StreamCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tasks.ActivityTask

@RunWith(RobolectricTestRunner::class)
class CameraAppJobsTest {
    /**
     * Builds a new Surface on each call, so every provide gets its own object.
     */
    private fun surface() = Surface(SurfaceTexture(0))

    @Test
    fun surfaceRequestsAndTransformations() {
        val codes = ArrayList<Int>()
        // Only one of the two provides on this request reports inline, with code 3; the cancelled
        // request below adds 4.
        SurfaceRequestHolder(Size(4, 3)).apply { repeat(2) { provide(surface(), DirectExecutor) { codes += it.code } } }
        val cancelled = SurfaceRequestHolder(Size(4, 3))
        // Job 2 cancels the request, which then counts as done before any surface is given.
        ActivityTask(cancelled, 2).run()
        assertTrue(cancelled.isDone())
        cancelled.provide(surface(), DirectExecutor) { codes += it.code }
        assertEquals(listOf(3, 4), codes)
        val infos = ArrayList<TransformationInfo?>()
        val (info, next) = List(2) { TransformationInfo(Rect(0, 0, 4, 3), 90 * it) }
        // Info set before any listener exists is still delivered when the listener registers, and
        // later updates follow, so the list holds info and then next.
        cancelled.updateTransformationInfo(info)
        cancelled.setTransformationListener(DirectExecutor) { infos += it }
        cancelled.updateTransformationInfo(next)
        assertEquals(listOf(info, next), infos)
    }

    @Test
    fun optionsClearUpdateWaitsForItsIdAndCallbacksGo() {
        val options = CaptureOptionsControl(DirectExecutor)
        options.options[CaptureRequest.CONTROL_AE_LOCK] = true
        // Handler 0 clears the options map and completes its future at once.
        assertTrue(CallbackToFutureAdapter.getFuture(CallbackHandler(options, 0)).isDone)
        assertTrue(options.options.isEmpty())
        val control = CaptureControl()
        val update = CallbackToFutureAdapter.getFuture<Void?> { ResultTaskRunnable(12, control, it).run(); "update" }
        // A capture result with id 0 leaves the update pending; only the result with id 1 finishes
        // it.
        control.onCaptureResult(0)
        assertFalse(update.isDone)
        control.onCaptureResult(1)
        assertTrue(update.isDone)
        val callback = object : StreamCallback {}
        val builder = SessionConfig.Builder().apply { captureBuilder.callbacks += callback; sessionCallbacks += callback }
        // Job 4 removes the callback from both the capture builder list and the session callback
        // list.
        ResultTaskRunnable(4, callback, builder).run()
        assertTrue(builder.captureBuilder.callbacks.isEmpty() && builder.sessionCallbacks.isEmpty())
    }

    @Test
    fun registriesAddAndRemove() {
        val entry = CameraEntry("0")
        val host = CameraHost().apply { entries += entry }
        // Job 11 removes the entry from the host's entries.
        DispatchRunnable(11, host, entry).run()
        assertTrue(host.entries.isEmpty())
        val callbacks = CallbackHost()
        val callback = object : HostCallback {}
        // Job 7 adds the callback to the host's list.
        DispatchRunnable(7, callbacks, callback).run()
        assertEquals(listOf(callback), callbacks.callbacks)
        val processed = ArrayList<CameraRequest>()
        val request = CameraRequest("0", CameraDevice.TEMPLATE_PREVIEW)
        // Job 13 hands the request to the processor lambda.
        DispatchRunnable(13, CameraRequestProcessor { processed += it }, request).run()
        assertEquals(listOf(request), processed)
    }

    @Test
    fun serialExecutorAdvancesPastFailureAndHandlerKeepsCompleter() {
        val queue = ArrayDeque<Runnable>()
        val ran = ArrayList<Int>()
        // The backing executor only queues work, so each task runs when the test pops it.
        val serial = SerialExecutor { queue.add(it) }
        serial.execute { ran += 1; throw IllegalStateException() }
        serial.execute { ran += 2 }
        // The first task throws out of run, yet the second task was already queued and runs next,
        // so one failure does not stall the chain.
        assertThrows(IllegalStateException::class.java) { queue.removeFirst().run() }
        queue.removeFirst().run()
        assertEquals(listOf(1, 2), ran)
        val handler = CompleterHandler()
        // Job 0 only stores the completer on the handler; the future finishes when the test sets
        // it to 5.
        val pending = CallbackToFutureAdapter.getFuture<Any?> { DispatchRunnable(0, handler, it).run(); "pending" }
        handler.completer!!.set(5)
        assertEquals(5, pending.get())
    }
}
