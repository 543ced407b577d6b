package app.eventlog

import android.app.Activity
import android.app.Application
import android.content.Context
import app.sdk.SdkRuntime
import appevents.ActivityCallbacks
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

class EventLogger {
    companion object Helper {
        // A random id made once per install and kept in the app-events preferences.
        @JvmStatic
        @Synchronized
        fun anonymousDeviceId(context: Context): String {
            val prefs = context.getSharedPreferences(SdkRuntime.PREFS, 0)
            return prefs.getString("anonymousAppDeviceGUID", null)
                ?: ("XZ" + UUID.randomUUID()).also { prefs.edit().putString("anonymousAppDeviceGUID", it).apply() }
        }
    }
}

class EventLoggerState {
    companion object Helper {
        @Volatile
        private var executor: ScheduledThreadPoolExecutor? = null

        @JvmStatic
        fun executor(): Executor? = executor

        @JvmStatic
        @Synchronized
        fun initializeExecutor() {
            if (executor == null) executor = ScheduledThreadPoolExecutor(1)
        }

        @JvmStatic
        fun installReferrer(): String? =
            SdkRuntime.getApplicationContext().getSharedPreferences(SdkRuntime.PREFS, 0).getString("install_referrer", null)
    }
}

// Follows which activity is in the foreground once registered with the application.
object ActivityTracking : ActivityCallbacks() {
    @Volatile
    @JvmField
    var registered = false

    @Volatile
    @JvmField
    var foregroundActivity: String? = null

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity.localClassName
    }

    override fun onActivityPaused(activity: Activity) {
        foregroundActivity = null
    }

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

// Custom parameters the user stored for app events, loaded once from their preferences.
object ParamsStore {
    @JvmField
    val initialized = AtomicBoolean(false)

    @JvmField
    val params = HashMap<String, String>()

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (initialized.get()) return
        SdkRuntime.getApplicationContext().getSharedPreferences("com.facebook.appevents.UserParams", 0).all
            .forEach { (k, v) -> if (v is String) params[k] = v }
        initialized.set(true)
    }
}
