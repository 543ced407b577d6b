/*
 * Maps format ids to Bitmap compress formats and re-encodes an image file through them. compress
 * reads the file, decodes only its bounds to pick a power-of-two sample size, decodes at that
 * size, scales and rotates with one matrix, optionally resizes to an exact output size, and writes
 * the result to the stream.
 */
package formats

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.IOException
import java.io.OutputStream

/** Output formats by the ids the app side uses. */
object ImageFormatRegistry {
    val formats = mapOf(
        0 to Format(Bitmap.CompressFormat.JPEG),
        1 to Format(Bitmap.CompressFormat.PNG),
        3 to Format(Bitmap.CompressFormat.WEBP),
    )

    class Format(private val compressFormat: Bitmap.CompressFormat) {
        /**
         * Writes the image at [path] scaled down (never up) to cover width x height, given in stored
         * pixel orientation, then rotated by [rotation] degrees; when [exporting] it is then resized
         * to exactly outputWidth x outputHeight.
         */
        @Suppress("UNUSED_PARAMETER")
        fun compress(
            context: Context, path: String, output: OutputStream, width: Int, height: Int,
            outputWidth: Int, rotation: Int, exporting: Boolean, quality: Int, outputHeight: Int,
        ) {
            // Clamped to at least 1 so the sample loop stays finite when a target is zero or
            // negative.
            val minWidth = maxOf(width, 1)
            val minHeight = maxOf(height, 1)
            val bytes = File(path).readBytes()
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This decode allocates no pixels; for an undecodable file outWidth stays negative,
            // sample stays 1, and the full decode below returns null.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            var sample = 1
            // Doubles while half the current size still covers both targets. Example: 4000x3000
            // with a 1000x1000 target gives sample 2, since at 4 the height, 750, falls short.
            while (bounds.outWidth / (sample * 2) >= minWidth && bounds.outHeight / (sample * 2) >= minHeight) sample *= 2
            var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("Cannot decode $path")
            // The larger ratio wins so both targets stay covered, capped at 1 so nothing is
            // enlarged. Example: about 2000x1500 decoded, scale max(0.5, 0.667) gives about
            // 1333x1000.
            val scale = minOf(1f, maxOf(minWidth.toFloat() / bitmap.width, minHeight.toFloat() / bitmap.height))
            val matrix = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
            // With filter true the scaling and rotation are smoothed by bilinear filtering.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (exporting) bitmap = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true)
            // For PNG, Bitmap.compress ignores quality.
            if (!bitmap.compress(compressFormat, quality, output)) throw IOException("Cannot encode $path")
        }
    }
}
