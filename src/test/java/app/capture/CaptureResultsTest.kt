/*
 * Checks how capture results, errors and completers move between capture stages, the image
 * processor, image readers and completer holders. Every outcome goes to one listener that appends
 * the image, saved URI or error to got, so each test reads got in order. stage builds a
 * CaptureStage whose capture result is already completed unless told otherwise. Misuse that makes
 * jobs throw IllegalStateException is checked with fails.
 */
package app.capture

import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.net.Uri
import android.os.Looper
import androidx.camera.core.*
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.*
import app.camera.CaptureRequestSource
import app.cameraimpl.ImageReaderProxy as CoreReader
import app.completion.CompletionEntry
import app.dispatch.*
import app.dispatch2.*
import capture.ImageSink
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import shared.ImageReaderProxy

@RunWith(RobolectricTestRunner::class)
class CaptureResultsTest {
    private val got = mutableListOf<Any?>()
    private val listener = object : CaptureRequestState.Listener {
        // Runs callbacks inline, so results land in got before the job returns.
        override fun executor() = java.util.concurrent.Executor { it.run() }
        override fun onCaptureSuccess(image: ImageProxy) { got += image }
        override fun onImageSaved(result: CaptureOutcome.Result) { got += result.savedUri }
        override fun onError(error: CompleterValue) { got += error }
    }

    private fun stage(file: File?, captured: Boolean = true) = CaptureStage(CaptureRequestState(listener), file)
        .also { if (captured) it.requestState.captureResult.completer.set(null) }

    /**
     * Supplies null where a non-null typed argument is expected, through an unchecked cast.
     */
    private fun <T> nil() = null as T
    private fun fails(block: () -> Unit) = assertThrows(IllegalStateException::class.java, block)

    /**
     * A reader whose latest image comes from the lambda, which may return null or throw.
     */
    private fun reader(image: () -> ImageProxy?) = object : ImageReaderProxy { override fun acquireLatestImage() = image() }

    @Test
    fun finalResults() {
        val image = AnalysisFrame()
        val mem = stage(null)
        // A stage with no file delivers the image itself; a stage with a file delivers the saved
        // URI.
        DispatchRunnable(2, mem, image).run()
        val uri = Uri.EMPTY
        ActionRunnable(1, stage(File("a")), CaptureOutcome.Result(uri)).run()
        assertEquals(listOf(image, uri), got)
        // Delivering to the same stage again throws, and so does delivering before the capture
        // result is complete.
        fails { DispatchRunnable(2, mem, image).run() }
        fails { ActionRunnable(1, stage(null, false), image).run() }
        // An aborted request swallows the image, so got still holds two entries.
        DispatchRunnable(2, stage(null).apply { requestState.aborted = true }, image).run()
        assertEquals(2, got.size)
    }

    @Test
    fun processor() {
        val file = File.createTempFile("cap", null)
        val image = AnalysisFrame()
        // Three targets give three outcomes: an existing file, no file, and a path whose parent is
        // a plain file, which ends in an error.
        for (target in listOf(file, null, File(file, "x")))
            TaskRunner(1, ImageProcessor(), ImageProcessor.Request(image, byteArrayOf(1, 2), stage(target))).run()
        // Results are posted to the main looper, so nothing arrives before it idles.
        assertTrue(got.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        // The file target yields its URI and the in-memory target yields the image; the file now
        // holds the bytes 1, 2.
        assertEquals(listOf(Uri.fromFile(file), image), got.take(2))
        assertTrue(got[2] is CompleterValue)
        assertArrayEquals(byteArrayOf(1, 2), file.readBytes())
    }

    @Test
    fun readers() {
        val wrapper = ImageReaderWrapper(ImageReader.newInstance(4, 4, 35, 2))
        var seen: Any? = null
        // The reader wrapper passes itself to the registered listener.
        ActionRunnable(0, wrapper, ImageReaderProxy.OnImageAvailableListener { seen = it }).run()
        assertSame(wrapper, seen)
        CaptureTaskRunnable(0, e_2(), CoreReader.Listener { seen = it }).run()
        assertTrue(seen is e_2)
        val queue = CaptureQueue().apply { pendingRequests += CaptureRequestState(listener) }
        // Job 3 removes the given request from the pending list.
        DispatchRunnable(3, queue, queue.pendingRequests[0]).run()
        assertTrue(queue.pendingRequests.isEmpty())

        val images = List(4) { AnalysisFrame() }
        CallbackDispatcher(object : ImageSink {
            override fun onImage(image: ImageProxy) { got += image }
            override fun onError(error: CompleterValue) { got += error.cause }
        }, 0).run {
            // A present image reaches onImage, a null image adds a null entry, and a throwing
            // reader reports the exception through onError as the error's cause.
            onImageAvailable(reader { images[0] })
            onImageAvailable(reader { null })
            onImageAvailable(reader { throw IllegalStateException() })
        }
        assertSame(images[0], got[0])
        assertNull(got[1])
        assertTrue(got[2] is IllegalStateException)
        val zsl = DispatchHandler(ZslControlImpl(), 0)
        // Of the four images fed in, only the first is closed; the other three stay open.
        images.forEach { zsl.onImageAvailable(reader { it }) }
        assertEquals(listOf(true, false, false, false), images.map { it.closed })
    }

    @Test
    fun completers() {
        lateinit var c: CallbackToFutureAdapter.Completer<Any?>
        val future = CallbackToFutureAdapter.getFuture { c = it; "" }
        val holder = CaptureCompleteHolder()
        // Attaching stores the completer in the holder and returns the tag CaptureCompleteFuture.
        assertEquals("CaptureCompleteFuture", DispatchHandler(holder, 0).attachCompleter(c))
        assertSame(c, holder.mCompleter)
        val ref = java.util.concurrent.atomic.AtomicReference<Any>()
        DispatchHandler(ref, 4).attachCompleter(c)
        assertSame(c, ref.get())
        val session = CaptureSession().also { DispatchHandler(it, 1).attachCompleter(c) }
        // A session accepts one completer; attaching a second one throws.
        fails { DispatchHandler(session, 1).attachCompleter(c) }
        val still = CaptureRequestSource.StillCaptureListener()
        DispatchHandler(CapturePipeline.Pipeline(), still).attachCompleter(c)
        // An aborted sequence fails the future with a CompleterValue cause, while a completed
        // capture returns the TotalCaptureResult.
        still.onCaptureSequenceAborted(nil(), 1)
        assertTrue(runCatching { future.get() }.exceptionOrNull()?.cause is CompleterValue)
        val result = Shadow.newInstanceOf(TotalCaptureResult::class.java)
        val captured = CallbackToFutureAdapter.getFuture<Any?> { DispatchHandler(CapturePipeline.Pipeline(), still).attachCompleter(it) }
        still.onCaptureCompleted(nil(), nil(), result)
        assertSame(result, captured.get())

        val entry = CompletionEntry("k")
        val registry = CompleterHolder.Registry().apply { pending += listOf(entry, CompletionEntry("j")) }
        val owner = CompleterHolder(registry) { got += it }
        // Job 2 drops this entry from the registry and leaves the other one.
        CaptureTaskRunnable(2, owner, entry).run()
        assertFalse(entry in registry.pending)
        val error = CompleterValue("x", null)
        // Job 1 passes the error to the handler and empties the pending list; with the handler set
        // to null, the same job throws.
        TaskRunnable(1, owner, error).run()
        assertEquals(listOf(error), got)
        assertTrue(registry.pending.isEmpty())
        owner.handler = null
        fails { TaskRunnable(1, owner, error).run() }
    }
}
