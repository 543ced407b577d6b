/*
 * Exposes settings through SettingsManager: loadSettingsAsync posts an AnalyticsTask for the
 * current app id to the app executor, and querySettings returns the settings cached for an app id
 * or fetches and parses them anew, keeping only the setup_settings object.
 */
package config

import app.analytics.AnalyticsTask
import app.platform.SettingsManager
import org.json.JSONObject
import sdk.AppContext

// App settings as some callers see them; loading and storage are SettingsManager's.
object AppSettingsManager {
    class Settings(@JvmField val setupSettings: JSONObject?)

    // Told once the next settings load ends.
    @JvmField
    val settingsCallbacks = SettingsManager.settingsCallbacks

    // Runs the settings load (AnalyticsTask's last branch) for this app on the app executor.
    @JvmStatic
    fun loadSettingsAsync() {
        val appId = AppContext.getApplicationId()
        AppContext.getExecutor().execute(AnalyticsTask(AppContext.get(), "com.facebook.internal.APP_SETTINGS.$appId", appId, 5))
    }

    // Settings loaded earlier (unless forceRequery), else fetched now; null when none could be had.
    @JvmStatic
    fun querySettings(appId: String, forceRequery: Boolean): Settings? {
        // With forceRequery, or when nothing is cached for appId, settings are fetched and parsed
        // directly on the calling thread.
        val loaded = (if (forceRequery) null else SettingsManager.settingsByApp[appId])
            ?: SettingsManager.parseSettings(appId, SettingsManager.fetchSettings())
        // An empty JSON object counts as no settings; a missing setup_settings key still yields
        // Settings, with a null field.
        return if (loaded.json.length() == 0) null else Settings(loaded.json.optJSONObject("setup_settings"))
    }
}
