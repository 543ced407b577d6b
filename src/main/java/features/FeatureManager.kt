/*
 * Decides feature switches from gatekeepers for the current app id, walking up each feature's
 * parents so that turning off Core turns off every feature. A missing gatekeeper counts as on.
 * ensureInitialized loads gatekeepers from a JSON string cached in shared preferences, once per
 * app id, and checkFeature pushes the outcome to a listener.
 */
package features

import android.content.Context
import app.platform.GateKeepers
import org.json.JSONObject
import sdk.AppContext

// Feature switches, read from the app's gatekeepers ("feature_<Name>"); a feature is on unless
// its gatekeeper or its parent's says otherwise. Also imported as FeatureFlags.
object FeatureManager {
    // checkFeature calls setEnabled; implementers override it or onFeatureToggled, which it hands on to.
    interface FeatureListener {
        fun setEnabled(enabled: Boolean) = onFeatureToggled(enabled)
        fun onFeatureToggled(value: Boolean) {}
    }

    enum class Feature(val parent: Feature?) {
        Core(null), CrashReport(Core), ErrorReport(Core), AnrReport(Core), CrashShield(Core),
        ThreadCheck(Core), OnDeviceEventProcessing(Core), Tracking(Core);

        fun isEnabled(): Boolean = FeatureManager.isEnabled(this)
    }

    @JvmField
    val trackingFlag = Feature.Tracking

    val instance: FeatureManager get() = this

    @Volatile
    private var initializedFor: String? = null

    @JvmStatic
    fun isEnabled(feature: Feature = Feature.Core): Boolean =
        (feature.parent == null || isEnabled(feature.parent)) &&
            GateKeepers.getGateKeeper("feature_" + feature.name, AppContext.getApplicationId(), true)

    @JvmStatic
    fun checkFeature(listener: FeatureListener, feature: Feature): Unit = listener.setEnabled(isEnabled(feature))

    // Loads the gatekeepers cached by the last settings load, once per app id.
    fun ensureInitialized() {
        val appId = AppContext.getApplicationId()
        // A new app id triggers a reload, while the same id skips reading preferences.
        if (initializedFor == appId) return
        val cached = AppContext.get().getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", Context.MODE_PRIVATE)
            .getString("com.facebook.internal.APP_GATEKEEPERS.$appId", null)
        // With nothing cached no gatekeepers are parsed, yet the app id is still recorded, so
        // later calls do not read preferences again for it.
        if (cached != null) GateKeepers.parseGateKeepers(appId, JSONObject(cached))
        initializedFor = appId
    }
}
