/*
 * Pairs a one-time cancelled flag with the listener that cancellation notifies.
 */
package core

import java.util.concurrent.atomic.AtomicBoolean

/** Cancellation of one operation; [listener] hears the token once [cancelled] is set. */
class CancelState(@JvmField val listener: Listener) {
    @JvmField val cancelled = AtomicBoolean()

    fun interface Listener {
        fun onCancel(token: Any?)
    }
}
