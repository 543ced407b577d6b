/*
 * Sends debug messages to Logcat, always under the tag "ImageCompress".
 */
package logging

import android.util.Log

/** Debug log of the image compression handler, under one fixed tag. */
object ImageCompressLogger {
    @JvmStatic
    fun d(message: String) {
        Log.d("ImageCompress", message)
    }
}
