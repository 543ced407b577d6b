package appevents

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean
import sdk.AppContext
import userdata.EventLogger

// Logs an "activity_resumed" event for each resumed activity while enabled.
class EventTracker {
    private val started = AtomicBoolean()

    fun start(applicationId: String? = null) {
        if (!started.compareAndSet(false, true)) return
        val logger = EventLogger(AppContext.get(), applicationId)
        (AppContext.get() as Application).registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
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
