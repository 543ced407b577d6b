/*
 * Turns a YUV_420_888 camera frame into packed NV21 bytes, and from those into a cropped, rotated
 * JPEG. The NV21 step reads every plane through its row and pixel strides, so padded or
 * interleaved buffers come out tightly packed. The JPEG step converts those bytes to ARGB pixels
 * itself, then lets Bitmap do the crop, the turn and the compression.
 */
package imaging

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import app.bridge.CroppedImageProxy
import java.io.ByteArrayOutputStream

// Conversions of YUV_420_888 frames.
object ImageUtil {
    // NV21: the full Y plane, then V and U interleaved at half resolution.
    fun yuv_420_888toNv21(image: CroppedImageProxy): ByteArray {
        val w = image.imageWidth
        val h = image.imageHeight
        val (y, u, v) = image.planes
        // Chroma is subsampled with rounding up. A 5x3 frame needs 15 Y bytes plus 2*3*2 = 12
        // chroma bytes, 27 in all.
        val out = ByteArray(w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2))
        var pos = 0
        for (row in 0 until h) for (col in 0 until w) {
            out[pos++] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        }
        for (row in 0 until (h + 1) / 2) for (col in 0 until (w + 1) / 2) {
            // For each 2x2 block NV21 puts V before U, so the first byte of each chroma pair is
            // Cr.
            out[pos++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            out[pos++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        return out
    }

    // JPEG of the rect of the frame, turned by rotationDegrees.
    fun yuvImageToJpegByteArray(image: CroppedImageProxy, rect: Rect, quality: Int, rotationDegrees: Int): ByteArray {
        val w = image.imageWidth
        val h = image.imageHeight
        val nv21 = yuv_420_888toNv21(image)
        // Bytes in one interleaved chroma row; a width of 5 gives 6.
        val chromaRow = 2 * ((w + 1) / 2)
        val pixels = IntArray(w * h) { i ->
            val row = i / w
            val col = i % w
            val luma = nv21[i].toInt() and 0xff
            // Start of the chroma pair for this pixel's 2x2 block. With w 4 and h 2, pixel row 1,
            // col 3 reads 8 + 0*4 + 1*2 = 10.
            val c = w * h + (row / 2) * chromaRow + (col / 2) * 2
            // Bytes are masked to 0..255 and centred on 128. The factors below are the full-range
            // BT.601 YCbCr to RGB ones, clamped back to 0..255.
            val cr = (nv21[c].toInt() and 0xff) - 128
            val cb = (nv21[c + 1].toInt() and 0xff) - 128
            Color.rgb(
                (luma + 1.402 * cr).toInt().coerceIn(0, 255),
                (luma - 0.344136 * cb - 0.714136 * cr).toInt().coerceIn(0, 255),
                (luma + 1.772 * cb).toInt().coerceIn(0, 255),
            )
        }
        val frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val turn = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        val out = ByteArrayOutputStream()
        // The rect is cut from the unrotated frame and the matrix then turns it, so with 90
        // degrees the JPEG's width and height swap; the rect must lie inside the frame.
        Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height(), turn, true)
            .compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}
