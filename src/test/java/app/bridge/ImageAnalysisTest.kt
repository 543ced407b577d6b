/*
 * Runs fake frames through ImageAnalysisTask into ImageAnalysisHandler and checks the map sent to
 * the event sink for each output format. The handler's executor runs work inline and its sink
 * appends to sent. analyse wraps one task run in a future that yields null on success.
 * AnalysisFrame is a 2x2 YUV frame with known bytes, so the NV21 layout, crop rectangle and
 * rotation can be checked exactly.
 */
package app.bridge

import android.graphics.Matrix
import android.graphics.Rect
import android.os.OperationCanceledException
import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.messages.*
import app.messages.ImageAnalysisHandler.OutputFormat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class ImageAnalysisTest {
    private val sent = mutableListOf<Map<*, *>>()

    private fun handler(f: OutputFormat) = ImageAnalysisHandler(f, { it.run() }, 0)
        .apply { eventSink = ImageAnalysisHandler.EventSink { sent += it as Map<*, *> } }

    private fun analyse(h: ImageAnalysisHandler, frame: AnalysisFrame, attached: Boolean = true) =
        CallbackToFutureAdapter.getFuture<Any?> {
            // The pipeline gets rotation 90 and a 2 by 1 crop rectangle; the attached flag decides
            // whether the task completes or is cancelled.
            ImageAnalysisTask(AnalysisPipeline(attached, false, 90), frame, Matrix(), frame, Rect(0, 0, 2, 1),
                CallbackDispatcher(AnalyzerWrapper(h), 0), it).run()
            ""
        }

    @Test
    fun framesSentInEachFormat() {
        val images = List(3) { AnalysisFrame() }
        OutputFormat.values().forEachIndexed { i, f -> assertNull(analyse(handler(f), images[i]).get()) }
        // There is one map per format, in OutputFormat.values() order, because each analysis
        // finishes before the next one starts.
        val (jpeg, planes, nv21) = sent
        assertTrue((jpeg["jpegImage"] as ByteArray).isNotEmpty() && nv21["rotation"] == 90)
        assertEquals(mapOf("left" to 0, "top" to 0, "right" to 2, "bottom" to 1), planes["cropRect"])
        // NV21 stores all Y bytes first and then interleaves V before U, so Y 1 to 4, U 5 and V 6
        // become 1, 2, 3, 4, 6, 5.
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 6, 5), nv21["nv21Image"] as ByteArray)
        // Frames close asynchronously, so this polls up to 500 times at 10 ms each, about five
        // seconds, before requiring that every frame is closed.
        repeat(500) { if (images.any { !it.closed }) Thread.sleep(10) }
        assertTrue(images.all { it.closed })
    }

    @Test
    fun noSinkOrDetached() {
        val h = handler(OutputFormat.NV21).apply { eventSink = null }
        assertNull(analyse(h, AnalysisFrame()).get())
        // A detached pipeline fails the future with an OperationCanceledException cause; with no
        // sink, even the attached run sends nothing yet still completes with null.
        assertTrue(runCatching { analyse(h, AnalysisFrame(), false).get() }.exceptionOrNull()?.cause is OperationCanceledException)
        assertTrue(sent.isEmpty())
    }
}

// A 2x2 YUV_420_888 frame: Y 1..4, U 5, V 6.
class AnalysisFrame : ImageProxy, ImageProxy.Info {
    /**
     * Volatile so the polling loop sees a close made on another thread.
     */
    @Volatile var closed = false
    override val imageInfo get() = this
    override val tagBundle: Any? = null
    override val timestamp = 1L
    override val width = 2
    override val height = 2
    override val planes = listOf(byteArrayOf(1, 2, 3, 4), byteArrayOf(5), byteArrayOf(6)).mapIndexed { i, b ->
        object : ImageProxy.PlaneProxy {
            override val buffer = ByteBuffer.wrap(b)
            // Y rows are 2 bytes wide; each 1x1 chroma plane has stride 1.
            override val rowStride = if (i == 0) 2 else 1
            override val pixelStride = 1
        }
    }.toTypedArray<ImageProxy.PlaneProxy>()

    override fun close() { closed = true }
}
