/*
 * Holds process-wide event-logging state: a lazily created single-thread scheduled executor, a
 * reader for the stored install referrer, and an activity callback that logs an app activation
 * each time an activity resumes. TrackingTask kind 0 registers that callback with the application
 * unless the registered flag is already set, then sets the flag. Other kinds do nothing.
 */
package app.eventlog

import android.app.Activity
import android.app.Application
import android.content.Context
import app.sdk.SdkRuntime
import appevents.ActivityCallbacks
import userdata.EventLogger
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

class EventLoggerState {
    companion object Helper {
        @Volatile
        private var executor: ScheduledThreadPoolExecutor? = null

        @JvmStatic
        fun executor(): Executor? = executor

        @JvmStatic
        @Synchronized
        fun initializeExecutor() {
            // Synchronized, so concurrent first calls still create one executor; executor()
            // returns null until this has run.
            if (executor == null) executor = ScheduledThreadPoolExecutor(1)
        }

        @JvmStatic
        fun installReferrer(): String? =
            SdkRuntime.getApplicationContext().getSharedPreferences(SdkRuntime.PREFS, Context.MODE_PRIVATE).getString("install_referrer", null)
    }
}

// Logs an app activation for each resumed activity once registered with the application.
object ActivityTracking : ActivityCallbacks() {
    @Volatile
    @JvmField
    var registered = false

    override fun onActivityResumed(activity: Activity) = EventLogger(activity, null).logEvent("fb_mobile_activate_app", null)
}

// Kind 0 registers activity tracking with the application, once.
class TrackingTask(private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0 && !ActivityTracking.registered) {
            (SdkRuntime.getApplicationContext() as Application).registerActivityLifecycleCallbacks(ActivityTracking)
            ActivityTracking.registered = true
        }
    }
}
