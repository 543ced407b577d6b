/*
 * Runs one deferred start-up action chosen by kind; every kind other than 3 does nothing.
 */
package core

import appevents.EventTracker

// Deferred start-up step selected by kind; 3 starts event tracking for the app id in value.
class CallbackQueue(@JvmField val value: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                // Set before start so the listener logs from the very first resume it sees.
                EventTracker.enabled = true
                EventTracker.INSTANCE.start(value as String)
            }
        }
    }
}
