/*
 * Volatile, so a completer attached on one thread is seen by readers on others; attaching again
 * replaces the old one.
 */
package app.dispatch

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Keeps the completer of a pending future so its owner can settle it later. */
class CompleterHandler {
    @Volatile
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        private set

    fun attach(completer: CallbackToFutureAdapter.Completer<Any?>) {
        this.completer = completer
    }
}
