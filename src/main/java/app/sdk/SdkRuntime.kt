package app.sdk

import android.content.Context
import sdk.AppContext
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

// SDK start-up state; context, application id and executor are those held by AppContext.
object SdkRuntime {
    const val TAG = "SdkRuntime"

    @JvmField
    val initialized = AtomicBoolean(false)

    @JvmStatic
    fun initialize(context: Context, applicationId: String, executor: Executor? = null) {
        AppContext.initialize(context, applicationId, executor)
        initialized.set(true)
    }

    @JvmStatic
    fun getApplicationContext(): Context = AppContext.get()

    @JvmStatic
    fun getApplicationId(): String = AppContext.getApplicationId()

    @JvmStatic
    fun getExecutor(): Executor = AppContext.getExecutor()

    // The user's choice to limit event usage, kept in the app-events preferences.
    @JvmStatic
    fun limitEventUsage(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("limitEventUsage", false)

    const val PREFS = "com.facebook.sdk.appEventPreferences"
}

enum class LoggingCategory { APP_EVENTS }

object UserSettings {
    // Automatic logging is on unless the user switched it off in the user-settings preferences.
    @JvmStatic
    fun isAutoLoggingEnabled(): Boolean = SdkRuntime.getApplicationContext()
        .getSharedPreferences("com.facebook.sdk.USER_SETTINGS", Context.MODE_PRIVATE).getBoolean("auto_log_app_events_enabled", true)
}
