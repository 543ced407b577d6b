package app.messages

import app.bridge.CroppedImageProxy
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Sends analysed frames to the app side through its event sink, in the chosen output format;
// a frame is held for frameIntervalMillis before release, which caps the frame rate.
class ImageAnalysisHandler(
    @JvmField val outputFormat: OutputFormat,
    @JvmField val executor: Executor,
    private val frameIntervalMillis: Long,
) {
    enum class OutputFormat { JPEG, YUV_420_888, NV21 }

    fun interface EventSink {
        fun success(event: Any?)
    }

    @Volatile @JvmField var eventSink: EventSink? = null
    @Volatile @JvmField var lastFrameTime = 0L

    fun createImageMap(image: CroppedImageProxy) = linkedMapOf<String, Any?>(
        "width" to image.imageWidth,
        "height" to image.imageHeight,
        "format" to outputFormat.name.lowercase(),
        "rotation" to image.info.rotationDegrees,
    )

    // Releases a frame once the frame interval has passed, so the camera can deliver the next.
    class AnalysisJob(
        private val handler: ImageAnalysisHandler,
        private val image: CroppedImageProxy,
        @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<Unit>?,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            delay(handler.frameIntervalMillis)
            image.close()
        }
    }

    companion object {
        fun cropRectOf(image: CroppedImageProxy) = image.cropRect.run {
            mapOf("left" to left, "top" to top, "right" to right, "bottom" to bottom)
        }

        fun planesOf(image: CroppedImageProxy) = image.planes.map {
            val bytes = ByteArray(it.buffer.remaining())
            it.buffer.duplicate().get(bytes)
            mapOf("bytes" to bytes, "bytesPerRow" to it.rowStride, "bytesPerPixel" to it.pixelStride)
        }
    }
}
