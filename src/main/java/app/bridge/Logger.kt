/*
 * Thin static wrappers over android.util.Log, callable from Java without the object instance.
 */
package app.bridge

import android.util.Log

/** Tagged logging for the camera and recorder code. */
object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, error: Throwable? = null) {
        Log.e(tag, message, error)
    }
}
