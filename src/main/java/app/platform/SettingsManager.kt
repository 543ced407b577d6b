package app.platform

import app.sdk.ApiRequest
import app.sdk.SdkRuntime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class AppSettings(@JvmField val json: JSONObject) {
    val warningMessage: String?
        get() = json.optString("sdk_update_message").ifEmpty { null }
}

object SettingsManager {
    const val TAG = "SettingsManager"

    enum class LoadState { NOT_LOADED, SUCCESS, ERROR }

    fun interface Callback {
        // Gets the loaded settings, or null when loading failed.
        fun onLoaded(settings: AppSettings?)
    }

    @JvmField
    val loadState = AtomicReference(LoadState.NOT_LOADED)

    @JvmField
    val settingsByApp = ConcurrentHashMap<String, AppSettings>()

    @JvmField
    val settingsCallbacks = ConcurrentLinkedQueue<Callback>()

    @Volatile
    @JvmField
    var warningLogged = false

    // An empty object (a failed fetch) gives settings but stores none.
    @JvmStatic
    fun parseSettings(applicationId: String, json: JSONObject): AppSettings {
        val settings = AppSettings(json)
        if (json.length() > 0) settingsByApp[applicationId] = settings
        return settings
    }

    // The application's settings from the graph endpoint, or an empty object when the fetch failed.
    @JvmStatic
    fun fetchSettings(): JSONObject =
        ApiRequest(null, SdkRuntime.getApplicationId() + "?fields=app_settings", null, null, "GET").executeAndWait().json
            ?: JSONObject()

    @JvmStatic
    fun handlePendingCallbacks() {
        val settings =
            if (loadState.get() == LoadState.SUCCESS) settingsByApp[SdkRuntime.getApplicationId()] else null
        while (true) settingsCallbacks.poll()?.onLoaded(settings) ?: break
    }
}

object GateKeepers {
    private val byApp = ConcurrentHashMap<String, Map<String, Boolean>>()

    // Answer shape: {"data":[{"gatekeepers":[{"key":..., "value":...}]}]}; empty when the fetch failed.
    @JvmStatic
    fun fetchGateKeepers(): JSONObject =
        ApiRequest(null, SdkRuntime.getApplicationId() + "/mobile_sdk_gk?platform=android", null, null, "GET")
            .executeAndWait().json ?: JSONObject()

    @JvmStatic
    fun parseGateKeepers(applicationId: String, json: JSONObject): Map<String, Boolean> {
        val result = HashMap<String, Boolean>()
        val data = json.optJSONArray("data")
        for (i in 0 until (data?.length() ?: 0)) {
            val list = data!!.optJSONObject(i)?.optJSONArray("gatekeepers") ?: continue
            for (j in 0 until list.length()) {
                val gk = list.optJSONObject(j) ?: continue
                result[gk.optString("key")] = gk.optBoolean("value")
            }
        }
        byApp[applicationId] = result
        return result
    }

    @JvmStatic
    fun getGateKeeper(name: String, applicationId: String, defaultValue: Boolean): Boolean =
        byApp[applicationId]?.get(name) ?: defaultValue
}
