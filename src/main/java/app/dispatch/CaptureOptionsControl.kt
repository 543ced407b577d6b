/*
 * The map is concurrent, so options can be read and changed from several threads. complete empties
 * it and then settles the future with null, so a waiter sees the options already cleared.
 */
package app.dispatch

import android.hardware.camera2.CaptureRequest
import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/** Capture request options set on the camera; changes are made on [executor]. */
class CaptureOptionsControl(@JvmField val executor: Executor) {
    @JvmField
    val options = ConcurrentHashMap<CaptureRequest.Key<*>, Any>()

    /** Clears every option, then completes [completer]. */
    fun complete(completer: CallbackToFutureAdapter.Completer<Any?>) {
        options.clear()
        completer.set(null)
    }
}
