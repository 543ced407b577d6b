/*
 * Hooks one resume listener into the application on the first start and logs each resume with the
 * activity's local class name, through an EventLogger built for the given app id. The enabled flag
 * is read at every resume, so switching it off stops logging without unregistering anything.
 */
package appevents

import android.app.Activity
import android.app.Application
import android.os.Bundle
import sdk.AppContext
import userdata.EventLogger

// Logs an "activity_resumed" event for each resumed activity while enabled.
class EventTracker {
    private var app: Application? = null

    // Registers once per application.
    fun start(applicationId: String? = null) {
        val application = AppContext.get() as Application
        synchronized(this) {
            // A repeated start for the same application returns here, even with a different
            // applicationId, so at most one listener is registered per application.
            if (app === application) return
            app = application
        }
        val logger = EventLogger(application, applicationId)
        application.registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityResumed(activity: Activity) {
                if (enabled) logger.logEvent("activity_resumed", Bundle().apply { putString("activity", activity.localClassName) })
            }
        })
    }

    companion object {
        @JvmField
        val INSTANCE = EventTracker()
        @Volatile
        @JvmStatic
        var enabled = false
    }
}
