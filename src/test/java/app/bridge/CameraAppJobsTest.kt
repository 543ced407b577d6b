package app.bridge

import android.graphics.*
import android.hardware.camera2.*
import android.util.*
import android.view.*
import androidx.concurrent.futures.*
import app.analytics.AnalyticsTask
import app.buffer.BufferProvider
import app.callbacks.*
import app.camera2.CaptureControl
import app.cameraimpl.SessionConfig
import app.camerahost.*
import app.concurrent.SerialExecutor
import app.dispatch.*
import app.executor.DirectExecutor
import app.futures.CombinedFuture
import app.observe.StateSource
import app.video.StreamCallback
import dispatch.DispatchTask
import java.util.concurrent.ExecutionException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preview.PreviewController
import surface.SurfaceSpec
import tasks.ActivityTask

@RunWith(RobolectricTestRunner::class)
class CameraAppJobsTest {
    private fun surface() = Surface(SurfaceTexture(0))

    @Test
    fun surfaceRequestsAndTransformations() {
        val codes = ArrayList<Int>()
        SurfaceRequestHolder(Size(4, 3)).apply { repeat(2) { provide(surface(), DirectExecutor) { codes += it.code } } }
        val cancelled = SurfaceRequestHolder(Size(4, 3))
        ActivityTask(cancelled, 2).run()
        assertTrue(cancelled.isDone())
        cancelled.provide(surface(), DirectExecutor) { codes += it.code }
        assertEquals(listOf(3, 4), codes)
        val infos = ArrayList<TransformationInfo?>()
        val info = TransformationInfo(Rect(0, 0, 4, 3), 90)
        val listener = SurfaceRequestHolder.TransformationListener { infos += it }
        CaptureTaskRunnable(1, listener, info).run()
        ResultTaskRunnable(0, listener, null).run()
        assertEquals(listOf(info, null), infos)
        val requested = ArrayList<SurfaceRequestHolder?>()
        val controller = PreviewController(DirectExecutor) { requested += it }
        val spec = SurfaceSpec(Size(4, 3), 0)
        val (first, second) = List(2) { SurfaceRequestHolder(spec.resolution) }
        DispatchTask(controller, first, spec, 1).run()
        DispatchTask(controller, second, spec, 1).run()
        assertTrue(first.isDone())
        assertEquals(listOf(first, second), requested)
    }

    @Test
    fun optionsClearUpdateWaitsForItsIdAndCallbacksGo() {
        val options = CaptureOptionsControl(DirectExecutor)
        options.options[CaptureRequest.CONTROL_AE_LOCK] = true
        assertTrue(CallbackToFutureAdapter.getFuture(CallbackHandler(options, 0)).isDone)
        assertTrue(options.options.isEmpty())
        val control = CaptureControl()
        val update = CallbackToFutureAdapter.getFuture<Void?> { ResultTaskRunnable(12, control, it).run(); "update" }
        control.onCaptureResult(0)
        assertFalse(update.isDone)
        control.onCaptureResult(1)
        assertTrue(update.isDone)
        val callback = object : StreamCallback {}
        val builder = SessionConfig.Builder().apply { captureBuilder.callbacks += callback; sessionCallbacks += callback }
        ResultTaskRunnable(4, callback, builder).run()
        assertTrue(builder.build().callbacks.isEmpty())
    }

    @Test
    fun registriesAddAndRemove() {
        val seen = ArrayList<Any?>()
        val listener = object : StateSource.StateListener {
            override fun onNewData(value: Any?) { seen += value }
            override fun onError(t: Throwable) {}
        }
        val registry = CameraHost.StateRegistry()
        AnalyticsTask(registry, listener, DirectExecutor, 4).run()
        assertEquals(listOf<Any?>(BufferProvider.State.INACTIVE), seen)
        DispatchRunnable(12, registry, listener).run()
        assertTrue(registry.observers.isEmpty())
        val entry = CameraEntry("0")
        val host = CameraHost().apply { entries += entry }
        DispatchRunnable(11, host, entry).run()
        assertTrue(host.entries.isEmpty())
        val callbacks = CallbackHost()
        val callback = object : HostCallback {}
        DispatchRunnable(7, callbacks, callback).run()
        assertEquals(listOf(callback), callbacks.callbacks)
        val processed = ArrayList<CameraRequest>()
        val request = CameraRequest("0", CameraDevice.TEMPLATE_PREVIEW)
        DispatchRunnable(13, CameraRequestProcessor { processed += it }, request).run()
        assertEquals(listOf(request), processed)
    }

    @Test
    fun serialExecutorAdvancesPastFailureAndTimesOutCombinedFuture() {
        val queue = ArrayDeque<Runnable>()
        val ran = ArrayList<Int>()
        val serial = SerialExecutor { queue.add(it) }
        serial.execute { ran += 1; throw IllegalStateException() }
        serial.execute { ran += 2 }
        assertThrows(IllegalStateException::class.java) { queue.removeFirst().run() }
        queue.removeFirst().run()
        assertEquals(listOf(1, 2), ran)
        val pending = CombinedFuture(listOf(ResolvableFuture.create<Any>()))
        val handler = CompleterHandler()
        val result = CallbackToFutureAdapter.getFuture<Any?> {
            val completer = b_2.a_2(it)
            DispatchRunnable(0, handler, completer).run()
            AnalyticsTask(SerialExecutor(DirectExecutor), pending, completer, 1).run()
            "timeout"
        }
        assertTrue(pending.isDone)
        assertNotNull(handler.completer)
        val e = assertThrows(ExecutionException::class.java) { result.get() }
        assertEquals("Cannot complete surfaceList within 5000", e.cause!!.message)
    }
}
