/*
 * Gives owners a future that completes with null when markReadyToRelease runs; the completer
 * behind that future is kept in releaseCompleter.
 */
package surfaces

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.CallbackDispatcher
import com.google.common.util.concurrent.ListenableFuture

/** An output whose [readyToRelease] future completes when its owner marks it releasable. */
class ReleasableOutput {
    // Declared before the future: getFuture stores the completer here at once.
    @JvmField var releaseCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
    @JvmField val readyToRelease: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(CallbackDispatcher(this, 0))

    /**
     * Throws NullPointerException while releaseCompleter is still null.
     */
    fun markReadyToRelease() = releaseCompleter!!.set(null)
}
