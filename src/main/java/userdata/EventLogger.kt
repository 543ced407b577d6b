/*
 * Turns each logEvent call into a kind 4 TaskRunner on the event queue's scheduler. The runner
 * pairs the event with a null access token and the app id that was fixed at construction.
 */
package userdata

import android.content.Context
import android.os.Bundle
import app.dispatch.TaskRunner
import app.sdk.SdkRuntime
import events.AccessTokenAppIdPair
import events.AppEvent
import events.EventQueue
import java.util.UUID
import sdk.AppContext

// Logs app events for applicationId (the app's own id when null) into the event queue.
// DispatchRunnable uses its Helper for the anonymous device id.
class EventLogger(context: Context, applicationId: String?) {
    /**
     * Resolved once, so a later change to the default application id does not reach this logger.
     */
    private val appId = applicationId ?: AppContext.getApplicationId()

    fun logEvent(name: String, parameters: Bundle?) =
        EventQueue.scheduler.execute(TaskRunner(4, AccessTokenAppIdPair(null, appId), AppEvent(name, parameters)))

    companion object Helper {
        // A random id made once per install and kept in the app-events preferences.
        @JvmStatic
        @Synchronized
        fun anonymousDeviceId(context: Context): String {
            val prefs = context.getSharedPreferences(SdkRuntime.PREFS, Context.MODE_PRIVATE)
            // Synchronized, so concurrent first calls can't each store a different id; apply
            // writes to disk later, but the in-memory preferences return the new value at once.
            return prefs.getString("anonymousAppDeviceGUID", null)
                ?: ("XZ" + UUID.randomUUID()).also { prefs.edit().putString("anonymousAppDeviceGUID", it).apply() }
        }
    }
}
