/*
 * Registers lifecycle callbacks once, then decides on each resume whether a new session begins.
 * Pauses record an elapsed-realtime stamp, and a resume compares it with the timeout. A move
 * between activities, which is a quick pause then resume, keeps the current session.
 */
package session

import android.app.Activity
import android.app.Application
import android.os.SystemClock
import appevents.ActivityCallbacks
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import sdk.AppContext
import userdata.EventLogger

// Sessions of app use: a resume after more than the timeout in the background starts a new one
// and logs "session_start".
object SessionTracker {
    // True once tracking has started.
    @JvmField
    val initState = AtomicBoolean()

    @Volatile
    private var sessionId: String? = null

    @Volatile
    private var pausedAt = 0L

    @JvmStatic
    fun start(timeoutSeconds: Int) {
        // Only the first call registers callbacks, so its timeout applies for the rest of the
        // process.
        if (!initState.compareAndSet(false, true)) return
        (AppContext.get() as Application).registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                // Example: with a timeout of 60, a pause at 10000 ms and a resume at 75000 ms
                // differ by 65000 > 60000, so a new session starts. The 1000L factor keeps the
                // product in Long.
                if (sessionId == null || SystemClock.elapsedRealtime() - pausedAt > timeoutSeconds * 1000L) {
                    sessionId = UUID.randomUUID().toString()
                    EventLogger(activity, null).logEvent("session_start", null)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                pausedAt = SystemClock.elapsedRealtime()
            }
        })
    }
}
