/*
 * Declares a single-method success callback for dispatched events.
 */
package events

object EventDispatcher {
    fun interface ResultListener {
        fun onSuccess()
    }
}
