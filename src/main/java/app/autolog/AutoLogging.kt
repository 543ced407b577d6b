/*
 * Background helpers: a sync that keeps one advertising id per application id in preferences, and
 * a builder of install-event JSON bodies.
 */
package app.autolog

import android.app.Application
import android.content.Context
import app.platform.AttributionIds
import app.sdk.SdkRuntime
import org.json.JSONObject

object AutoLogging {
    const val TAG = "AutoLogging"
}

object AdvertisingIdSync {
    // Stores the device's advertising id per application id whenever it differs from the stored one.
    @JvmStatic
    fun start(application: Application, applicationId: String) {
        SdkRuntime.getExecutor().execute {
            val id = AttributionIds.Loader.load(application).advertiserId
            val prefs = application.getSharedPreferences("com.facebook.sdk.advertisingId", Context.MODE_PRIVATE)
            // A write happens only on change, and apply saves asynchronously. Because the default
            // is null, a null id is never written when nothing is stored.
            if (id != prefs.getString(applicationId, null)) prefs.edit().putString(applicationId, id).apply()
        }
    }
}

// Bodies of graph posts made on the app's behalf.
object GraphPayloads {
    enum class EventKind(val eventName: String) { MOBILE_INSTALL_EVENT("MOBILE_APP_INSTALL") }

    @JvmStatic
    fun build(kind: EventKind, ids: AttributionIds?, anonymousId: String, limitEventUsage: Boolean, context: Context): JSONObject =
        JSONObject()
            .put("event", kind.eventName)
            .put("attribution", ids?.attributionId)
            .put("advertiser_id", ids?.advertiserId)
            .put("anon_id", anonymousId)
            .put("application_tracking_enabled", !limitEventUsage)
            .put("application_package_name", context.packageName)
}
