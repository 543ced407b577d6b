/*
 * Wraps an ImageProxy and reports the given size in place of the image's own when one is passed;
 * the crop starts as the full reported size.
 */
package app.bridge

import android.graphics.Rect
import android.util.Size
import androidx.camera.core.ImageProxy

// A frame with its own size, capture info and crop rect; closing it closes the wrapped image.
class CroppedImageProxy(private val image: ImageProxy, resolution: Size?, @JvmField val info: FrameInfo) {
    val imageWidth = resolution?.width ?: image.width
    val imageHeight = resolution?.height ?: image.height
    val planes get() = image.planes
    var cropRect = Rect(0, 0, imageWidth, imageHeight)
        private set

    // Clipped to the image; a rect outside it becomes empty.
    fun setCropRect(rect: Rect) {
        // The argument is copied, so later changes to it have no effect. For example, (-10, 0, 50,
        // 50) on a 40x30 image becomes (0, 0, 40, 30).
        cropRect = Rect(rect).apply { if (!intersect(0, 0, imageWidth, imageHeight)) setEmpty() }
    }

    fun close() = image.close()
}
