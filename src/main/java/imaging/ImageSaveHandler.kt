/*
 * Wraps a Flutter method call so its reply is posted to the main looper, the thread Flutter
 * requires for answering results.
 */
package imaging

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Method call asking to save an image file; its reply goes back on the main thread. */
class ImageSaveHandler(val call: MethodCall, private val result: MethodChannel.Result) {
    fun reply(value: Any?) {
        Handler(Looper.getMainLooper()).post { result.success(value) }
    }
}
