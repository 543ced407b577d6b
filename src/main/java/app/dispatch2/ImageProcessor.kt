/*
 * Returns an in-memory request's image unchanged. For a file request, it writes the JPEG bytes
 * over the stage's output file and returns that file's Uri. A stage with no file fails
 * checkNotNull with IllegalStateException, and a write error is rethrown as CompleterValue
 * carrying the IOException.
 */
package app.dispatch2

import android.net.Uri
import androidx.camera.core.ImageProxy
import app.bridge.CaptureOutcome
import app.bridge.CompleterValue
import app.capture.CaptureStage
import java.io.IOException

// Turns a captured image into its request's final result: the image in memory, or its JPEG saved to the output file.
class ImageProcessor {
    class Request(@JvmField val image: ImageProxy, @JvmField val jpeg: ByteArray, private val stage: CaptureStage) {
        fun callback() = stage
    }

    fun processInMemory(request: Request): ImageProxy = request.image

    fun processToFile(request: Request): CaptureOutcome.Result {
        val file = checkNotNull(request.callback().outputOptions)
        try {
            file.writeBytes(request.jpeg)
        } catch (e: IOException) {
            throw CompleterValue("Failed to write to $file", e)
        }
        return CaptureOutcome.Result(Uri.fromFile(file))
    }
}
