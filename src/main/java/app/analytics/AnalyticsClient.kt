/*
 * Holds client state for product analytics and persists it in private SharedPreferences tables
 * named after the client. The device id comes from the store if present; otherwise it is the
 * advertising id or a fresh random UUID, and it is written back. User and device ids also reach
 * the store whenever IdentityStore.update tells its listeners. A non-numeric value in the number
 * table makes Store.getLong clear every table, let the reset listener rewrite the ids it holds,
 * and throw InitException. Remote configuration is fetched on a new thread and saved as JSON text.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import app.identity.Identity
import app.platform.AttributionIds
import app.providers.LazyProvider
import app.sdk.ApiRequest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Request
import org.json.JSONObject

// The product-analytics client; AnalyticsTask(what 0) starts it.
class AnalyticsClient(@JvmField val context: Context, @JvmField var activeKey: String?, name: String = "analytics") {
    var initialized = false
    var providerWrapper: ProviderWrapper? = null
    var dynamicConfigEnabled = false
    var configZone = "US"
    val trackingOptions = TrackingOptions()

    // Use the advertising id as device id when one is allowed and present.
    var deviceOption = false
    lateinit var deviceInfo: DeviceInfo
    var deviceId: String? = null
    var userId: String? = null
    /**
     * Built with the client, so its tables are named from the constructor's name; with the default
     * this gives 'analytics.store' and 'analytics.long_store'.
     */
    val store = Store(context, name)
    val identityContainer = IdentityContainer()
    var optOut = false
    var previousSessionId = -1L
    var sessionId = -1L
    var sequenceNumber = 0L
    var lastEventId = -1L
    var lastIdentifyId = -1L
    var lastEventTime = -1L
    var pipeline: EventPipeline? = null
    var pipelineSettings: Map<String, Any?> = emptyMap()
    var flushIntervalMillis = 30_000L

    // The stored device id, else a new one (the advertising id or a random one), which is stored.
    fun initializeDeviceId(): String {
        (store.getValue("store", "device_id") as String?)?.let { return it }
        // deviceInfo is lateinit and must be assigned before this call. With deviceOption off, or
        // with no advertising id, the id is a random UUID string ending in 'R'.
        val id = (if (deviceInfo.deviceOption) deviceInfo.advertisingId() else null) ?: (UUID.randomUUID().toString() + "R")
        // putString commits before returning, so a later getValue in this process sees the new id.
        store.putString("device_id", id)
        return id
    }

    /**
     * A missing key gives defaultValue; a non-number value resets the store and the InitException
     * propagates out of here too.
     */
    fun readStoredLong(defaultValue: Long, key: String): Long = store.getLong(key) ?: defaultValue

    class TrackingOptions {
        val disabledFields = HashSet<String>()

        /**
         * Every field is allowed until its exact name, case included, is added to disabledFields.
         */
        fun isFieldAllowed(field: String) = field !in disabledFields
    }

    // The store records its own updates, so it serves as the recorder too.
    class IdentityContainer {
        val identityStore = IdentityStore()
        val identityRecorder = identityStore
    }

    class IdentityStore {
        @Volatile
        var identity: Identity? = null
        private val listeners = CopyOnWriteArrayList<IdentityChangeListener>()

        fun addListener(listener: IdentityChangeListener) {
            listeners.add(listener)
        }

        fun update(identity: Identity) {
            this.identity = identity
            // Listeners run after the field is set. CopyOnWriteArrayList iterates a snapshot, so a
            // listener added during this loop is first called on the next update.
            for (l in listeners) l.onIdentityChanged(identity)
        }
    }

    // Tables kept in preferences ("<name>.<table>"): strings in "store", numbers in "long_store".
    class Store(private val context: Context, private val name: String) {
        var resetListener: StoreResetListener? = null

        /**
         * Each table opens its own private preferences file named 'name.table'; a table never
         * written reads as empty.
         */
        private fun table(table: String): SharedPreferences = context.getSharedPreferences("$name.$table", Context.MODE_PRIVATE)

        @Synchronized
        fun getValue(table: String, key: String): Any? = table(table).all[key]

        // A value that is not a number means the store is corrupt: it is reset and InitException thrown.
        @Synchronized
        fun getLong(key: String): Long? {
            val value = getValue("long_store", key)
            // Only null (no entry) and Long are returned; an Int or String stored under the key
            // falls through to the reset.
            if (value == null || value is Long) return value as Long?
            reset()
            throw InitException("Stored $key is not a number")
        }

        @Synchronized
        fun putString(key: String, value: String?) {
            val edit = table("store").edit()
            (if (value == null) edit.remove(key) else edit.putString(key, value)).commit()
        }

        // Clears every table, then lets the listener write back what must survive.
        @Synchronized
        fun reset() {
            for (t in listOf("store", "long_store")) table(t).edit().clear().commit()
            // Without a listener, the reset leaves both tables empty.
            resetListener?.onReset()
        }
    }
}

class InitException(message: String) : Exception(message)

/**
 * Restores ids after Store.reset: the device id comes from client, the user id from target, and a
 * null id is not written.
 */
class StoreResetListener(private val client: AnalyticsClient, private val target: AnalyticsClient) {
    fun onReset() {
        client.deviceId?.let { client.store.putString("device_id", it) }
        target.userId?.let { client.store.putString("user_id", it) }
    }
}

// Persists the ids of each new identity.
class IdentityChangeListener(private val client: AnalyticsClient) {
    /**
     * A null id leaves the stored one as it was; nothing is removed here.
     */
    fun onIdentityChanged(identity: Identity) {
        identity.userId?.let { client.store.putString("user_id", it) }
        identity.deviceId?.let { client.store.putString("device_id", it) }
    }
}

class DeviceInfo {
    lateinit var context: Context
    var deviceOption = false
    var adIdAllowed = true

    @Volatile
    var properties: Map<String, String?>? = null

    /**
     * With adIdAllowed false the loader is never called; context is lateinit and must be set
     * before a call.
     */
    fun advertisingId(): String? = if (adIdAllowed) AttributionIds.Loader.load(context).advertiserId else null

    // Collects the device facts sent with events, once.
    fun prefetch() {
        // After the first call properties is non-null, so later calls return at once; the 'adid'
        // entry may hold null.
        if (properties != null) return
        val locale = Locale.getDefault()
        properties = mapOf(
            "os_version" to Build.VERSION.RELEASE, "model" to Build.MODEL, "manufacturer" to Build.MANUFACTURER,
            "language" to locale.language, "country" to locale.country, "adid" to advertisingId()
        )
    }
}

// Where the client's events go to be uploaded.
class EventPipeline(
    val store: AnalyticsClient.Store,
    val settings: Map<String, Any?>,
    val flushIntervalMillis: Long,
    val client: AnalyticsClient
)

// HTTP calls through the lazily made client of the provider.
class ProviderWrapper(private val provider: LazyProvider<Any>) : Call.Factory {
    /**
     * The provider is asked on every call; its value must implement Call.Factory, or the cast
     * throws ClassCastException.
     */
    override fun newCall(request: Request): Call = (provider.get() as Call.Factory).newCall(request)
}

object RemoteConfig {
    /**
     * Returns the object itself, so every caller shares one instance.
     */
    @JvmStatic
    fun getInstance() = this

    // Fetches the client configuration for the zone in the background and hands it to the callback.
    fun refresh(callback: ConfigRefreshCallback, zone: String) {
        // Each refresh starts a new thread, and the callback runs on that thread. When the
        // response has no JSON, nothing runs.
        Thread { ApiRequest(null, "config?zone=$zone", null, null, "GET").executeAndWait().json?.let(callback::onFinished) }
            .start()
    }
}

// Keeps the last remote configuration in the client's store.
class ConfigRefreshCallback(private val client: AnalyticsClient) {
    /**
     * Each result replaces the previous one, stored as its string form under 'remote_config' in
     * the 'store' table.
     */
    fun onFinished(config: JSONObject) = client.store.putString("remote_config", config.toString())
}
