/*
 * Adapts ImageReader to ImageReaderProxy. acquireLatestImage returns null when the reader has no
 * image; otherwise it returns a Frame that serves as both the proxy and its own info.
 */
package app.bridge

import android.media.Image
import android.media.ImageReader
import androidx.camera.core.ImageProxy
import shared.ImageReaderProxy

// An Android ImageReader seen as an ImageReaderProxy; each acquired Image is wrapped as an ImageProxy.
class ImageReaderWrapper(private val reader: ImageReader) : ImageReaderProxy {
    override fun acquireLatestImage(): ImageProxy? = reader.acquireLatestImage()?.let(::Frame)

    private class Frame(private val image: Image) : ImageProxy, ImageProxy.Info {
        override val imageInfo get() = this
        // Reader images carry no tag, so tagBundle is always null.
        override val tagBundle: Any? get() = null
        override val timestamp get() = image.timestamp
        override val width get() = image.width
        override val height get() = image.height
        override val planes: Array<ImageProxy.PlaneProxy>
            get() = image.planes.map {
                object : ImageProxy.PlaneProxy {
                    override val buffer = it.buffer
                    override val rowStride = it.rowStride
                    override val pixelStride = it.pixelStride
                }
            }.toTypedArray()

        // Closing the frame closes the Image, which gives its slot back to the reader.
        override fun close() = image.close()
    }
}
