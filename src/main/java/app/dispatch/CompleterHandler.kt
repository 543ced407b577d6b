package app.dispatch

import androidx.concurrent.futures.b_2

/** Keeps the completer of a pending future so its owner can settle it later. */
class CompleterHandler {
    @Volatile
    var completer: b_2.a_2? = null
        private set

    fun attach(completer: b_2.a_2) {
        this.completer = completer
    }
}
