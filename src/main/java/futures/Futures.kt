/*
 * Futures.Settable creates a ListenableFuture through CallbackToFutureAdapter and keeps the
 * completer field, so code can complete the future by hand later.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.CallbackDispatcher
import com.google.common.util.concurrent.ListenableFuture

object Futures {
    /** A future completed by hand through the completer it captured. */
    class Settable {
        @JvmField var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        @JvmField val future: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(CallbackDispatcher(this, 4))

        /**
         * Throws NullPointerException while completer is still null; otherwise completes the
         * future with value.
         */
        fun set(value: Any?) = completer!!.set(value)
    }
}
