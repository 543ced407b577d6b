/*
 * Runs once per analysed frame. If the analysis is still attached, it wraps the output image with
 * the frame's tags, timestamp, rotation and matrix. When a Flutter event sink exists, it encodes
 * the frame in the handler's chosen format and posts the resulting map on the handler's executor.
 * It also launches a background analysis job for the same cropped image and records the send time.
 * The completer is resolved in both branches: with null when attached, or with a cancellation
 * error when detached, so the waiting future does not stay pending.
 */
package app.bridge

import android.graphics.Matrix
import android.graphics.Rect
import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.messages.AnalyzerWrapper
import app.messages.ImageAnalysisHandler
import coroutines.Dispatch
import coroutines.Launcher
import coroutines.Scopes
import app.dispatch.TaskRunner
import imaging.ImageUtil
import android.os.OperationCanceledException as CancellationError

/**
 * Wraps an analysed frame and hands it to the Flutter-side analysis handler in the requested format.
 */
class ImageAnalysisTask(
    @JvmField val analysis: AnalysisPipeline,
    @JvmField val imageProxy: ImageProxy,
    @JvmField val matrix: Matrix,
    @JvmField val outputImage: ImageProxy,
    @JvmField val cropRect: Rect,
    @JvmField val completion: CallbackDispatcher,
    @JvmField val completer: CallbackToFutureAdapter.Completer<Any?>
) : Runnable {
    override fun run() {
        // A detached analysis fails the future with OperationCanceledException and builds nothing.
        if (analysis.attached) {
            val tagBundle = imageProxy.imageInfo.tagBundle
            val timestamp = imageProxy.imageInfo.timestamp
            // When the output is already rotated the reported rotation is 0; otherwise the
            // relative rotation, such as 90, travels as metadata.
            val rotation = if (analysis.rotateOutput) 0 else analysis.relativeRotation
            val frameInfo = FrameInfo(tagBundle, timestamp, rotation, matrix)
            val croppedImage = CroppedImageProxy(outputImage, null, frameInfo)
            // An empty crop rect leaves setCropRect uncalled.
            if (!cropRect.isEmpty) {
                croppedImage.setCropRect(cropRect)
            }

            val handler = (completion.target as AnalyzerWrapper).handler as ImageAnalysisHandler
            // With no event sink nothing is sent, no job is launched and lastFrameTime keeps its
            // old value, but the completer is still set below.
            if (handler.eventSink != null) {
                val format = handler.outputFormat
                val executor = handler.executor
                when (format) {
                    // JPEG sends a JPEG at quality 80. It covers the full image area and
                    // applies the frame's rotation; the crop rect travels separately.
                    ImageAnalysisHandler.OutputFormat.JPEG -> {
                        val jpegBytes = ImageUtil.yuvImageToJpegByteArray(
                            croppedImage,
                            Rect(0, 0, croppedImage.imageWidth, croppedImage.imageHeight),
                            80,
                            croppedImage.info.rotationDegrees
                        )
                        val imageMap = handler.createImageMap(croppedImage)
                        imageMap["jpegImage"] = jpegBytes
                        imageMap["cropRect"] = ImageAnalysisHandler.cropRectOf(croppedImage)
                        executor.execute(ResultTaskRunnable(1, handler, imageMap))
                    }
                    // YUV_420_888 sends only the raw planes and the crop rect.
                    ImageAnalysisHandler.OutputFormat.YUV_420_888 -> {
                        val planes = ImageAnalysisHandler.planesOf(croppedImage)
                        val imageMap = handler.createImageMap(croppedImage)
                        imageMap["planes"] = planes
                        imageMap["cropRect"] = ImageAnalysisHandler.cropRectOf(croppedImage)
                        executor.execute(EventTaskRunnable(1, handler, imageMap))
                    }
                    // NV21 sends NV21 bytes together with the raw planes.
                    ImageAnalysisHandler.OutputFormat.NV21 -> {
                        val nv21Bytes = ImageUtil.yuv_420_888toNv21(croppedImage)
                        val planes = ImageAnalysisHandler.planesOf(croppedImage)
                        val imageMap = handler.createImageMap(croppedImage)
                        imageMap["nv21Image"] = nv21Bytes
                        imageMap["planes"] = planes
                        imageMap["cropRect"] = ImageAnalysisHandler.cropRectOf(croppedImage)
                        executor.execute(TaskRunner(3, handler, imageMap))
                    }
                }
                // The job is launched for every sent frame, whichever format was chosen, on a
                // scope over the background dispatcher.
                Launcher.launch(
                    Scopes.of(Dispatch.background),
                    null,
                    ImageAnalysisHandler.AnalysisJob(handler, croppedImage, null),
                    3
                )
                // Stamped once the send has been queued on the executor, not when it is delivered.
                handler.lastFrameTime = System.currentTimeMillis()
            }
            // Resolves the future even when no sink was present.
            completer.set(null)
        } else {
            completer.setException(CancellationError("ImageAnalysis is detached"))
        }
    }
}
