/*
 * Runs one of several unrelated jobs chosen by the what code, reading its inputs from the three
 * untyped fields and casting them to the types that job expects. Code 0 sets up an analytics
 * client once, wiring its device info, identity, stored counters and event pipeline. Codes 1 to 4
 * each hand their arguments on to an executor, a view container, a library method or a state
 * registry. Any other code loads app settings and gatekeepers, writes fresh copies to shared
 * preferences and, when automatic logging is on, starts the activation work. A field of the wrong
 * type fails with a ClassCastException when run executes.
 */
package app.analytics

import app.autolog.AdvertisingIdSync
import app.autolog.AutoLogging
import app.bridge.EventTaskRunnable
import app.camerahost.CameraHost
import app.dispatch.DispatchRunnable
import app.eventlog.ActivityTracking
import app.eventlog.EventLoggerState
import userdata.UserDataStore as ParamsStore
import app.eventlog.TrackingTask
import app.concurrent.SerialExecutor
import app.futures.CombinedFuture
import errors.ErrorReporter as FailureGuard
import app.identity.Identity
import app.observe.StateSource
import app.ondevice.OnDeviceProcessing
import app.platform.AppSettings
import features.FeatureManager
import app.platform.GateKeepers
import app.platform.SettingsManager
import app.platform.Utility
import app.providers.LazyProvider
import app.sdk.SdkException
import app.sdk.SdkRuntime
import app.sdk.UserSettings

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.appsflyer.internal.AFi1eSDK
import com.appsflyer.internal.AFj1uSDK

import java.util.HashMap
import java.util.concurrent.Executor

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the arguments for one deferred job. Which of first, second and third is cast to what
 * depends entirely on the what code, so callers must pair each code with the argument order its
 * branch reads.
 */
class AnalyticsTask(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val what: Int
) : Runnable {

    /**
     * Takes the string argument in the second position and stores it as third. Callers of this
     * overload pass (first, third, second, what), and the primary constructor receives them
     * reordered.
     */
    constructor(first: Any?, third: String?, second: Any?, what: Int) : this(first, second, third, what)

    override fun run() {
        // Only the settings branch assigns this. It stays null when there is no usable cached
        // settings JSON.
        var settings: AppSettings? = null
        when (what) {
            0 -> {
                val client = first as AnalyticsClient
                val userId = third as String?
                val targetClient = second as AnalyticsClient

                // Initialization runs once per client: a second task for an already initialized
                // client returns without touching any state.
                if (client.initialized) {
                    return
                }

                try {
                    val provider = MultiHandler(0)
                    val lazyProvider = LazyProvider<Any>()
                    lazyProvider.instance = LazyProvider.UNINITIALIZED
                    lazyProvider.delegate = provider
                    client.providerWrapper = ProviderWrapper(lazyProvider)

                    if (client.dynamicConfigEnabled) {
                        RemoteConfig.getInstance().refresh(ConfigRefreshCallback(client), client.configZone)
                    }

                    val context = client.context
                    val adIdAllowed = client.trackingOptions.isFieldAllowed("adid")
                    val deviceInfo = DeviceInfo()
                    deviceInfo.context = context
                    deviceInfo.deviceOption = client.deviceOption
                    deviceInfo.adIdAllowed = adIdAllowed
                    client.deviceInfo = deviceInfo
                    client.deviceId = client.initializeDeviceId()

                    // An explicit user id wins and is persisted under user_id. Otherwise the last
                    // persisted id is read back while synchronized on the store object.
                    if (userId != null) {
                        targetClient.userId = userId
                        client.store.putString("user_id", userId)
                    } else {
                        val store = client.store
                        targetClient.userId = synchronized(store) {
                            store.getValue("store", "user_id") as String?
                        }
                    }

                    client.identityContainer.identityStore.addListener(IdentityChangeListener(client))
                    val recorder = client.identityContainer.identityRecorder
                    val deviceId = client.deviceId
                    // The recorded identity uses the userId argument and the freshly computed
                    // device id. The identity listener was added just before, so it is registered
                    // when this update is made.
                    recorder.update(Identity(userId, deviceId, HashMap<Any?, Any?>()))

                    client.deviceInfo.prefetch()

                    val optOutLong = client.store.getLong("opt_out")
                    // Only a stored value of exactly 1 means opted out. Any other stored value
                    // leaves optOut false.
                    client.optOut = optOutLong == 1L

                    // Stored counters default to -1, meaning none, except the sequence number,
                    // which defaults to 0. A previous session id is restored as the current one
                    // only when it is 0 or more: a stored 1700 becomes sessionId 1700, while -1
                    // leaves sessionId unchanged.
                    val previousSessionId = client.readStoredLong(-1L, "previous_session_id")
                    client.previousSessionId = previousSessionId
                    if (previousSessionId >= 0L) {
                        client.sessionId = previousSessionId
                    }

                    client.sequenceNumber = client.readStoredLong(0L, "sequence_number")
                    client.lastEventId = client.readStoredLong(-1L, "last_event_id")
                    client.lastIdentifyId = client.readStoredLong(-1L, "last_identify_id")
                    client.lastEventTime = client.readStoredLong(-1L, "last_event_time")
                    client.store.resetListener = StoreResetListener(client, targetClient)
                    client.pipeline = EventPipeline(client.store, client.pipelineSettings, client.flushIntervalMillis, client)
                    // initialized is set only after the pipeline exists. An InitException anywhere
                    // above skips this line, so the client stays uninitialized and the catch
                    // clears the target client's activeKey.
                    client.initialized = true
                } catch (e: InitException) {
                    Log.e("D1.i", "Failed to initialize Amplitude SDK due to: " + e.message)
                    targetClient.activeKey = null
                }
            }

            1 -> {
                val future = second as CombinedFuture
                val completer = third as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<*>

                // Queues code 4 of DispatchRunnable on the serial executor. When it runs and the
                // future is still not done, the completer fails with a TimeoutException and the
                // future is cancelled.
                val task = DispatchRunnable(4, future, completer)
                (first as SerialExecutor).execute(task)
            }

            2 -> {
                val container = first as ViewGroup

                val animationEffect = third as androidx.fragment.app.DefaultSpecialEffectsController.AnimationEffect
                // The view's transition on the container is ended before the animation's operation
                // is told the effect is complete.
                container.endViewTransition(second as View)

                val operationInfo = animationEffect.animationInfo
                operationInfo.operation.completeEffect(animationEffect)
            }

            3 -> {
                val task = third as Runnable

                AFj1uSDK.e(first as AFj1uSDK, second as AFi1eSDK, task)
            }

            4 -> {
                val registry = first as CameraHost.StateRegistry
                val executors = registry.listenerExecutors

                val listener = second as StateSource.StateListener
                val executor = third as Executor

                // The listener is registered with its executor before the current state is read.
                // The listener and that snapshot are then posted on the listener's own executor
                // rather than handled on this thread.
                executors.put(listener, executor)
                val snapshot = registry.currentState
                executor.execute(EventTaskRunnable(9, listener, snapshot))
            }

            else -> {
                // Every code other than 0 to 4 lands here. first is the context, third is the
                // preferences key for cached settings and second is the application id.
                val context = first as Context
                val settingsKey = third as String
                val applicationId = second as String

                // Get the cached App Settings data.
                val sharedPrefs = context.getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", Context.MODE_PRIVATE)
                val settingsJSONString = sharedPrefs.getString(settingsKey, null)

                // Missing or empty cached JSON is skipped. Malformed JSON is treated the same way
                // by setting the object to null, so settings stays null and no warning is logged
                // below.
                if (!Utility.isNullOrEmpty(settingsJSONString)) {
                    checkNotNull(settingsJSONString)

                    var settingsJSONObject: JSONObject?
                    try {
                        settingsJSONObject = JSONObject(settingsJSONString)
                    } catch (je: JSONException) {
                        settingsJSONObject = null
                    }

                    if (settingsJSONObject != null) {
                        settings = SettingsManager.parseSettings(applicationId, settingsJSONObject)
                    }
                }

                // Fetch fresh settings and replace the cached copy.
                val fetchedSettingsJSONObject = SettingsManager.fetchSettings()

                // The fetched settings are parsed for the application id and then saved under the
                // same key, replacing the cached copy read above.
                SettingsManager.parseSettings(applicationId, fetchedSettingsJSONObject)
                sharedPrefs.edit().putString(settingsKey, fetchedSettingsJSONObject.toString()).apply()

                // The warning comes from the cached settings parsed before the fetch, not the
                // fresh ones. The shared warningLogged flag stops any further warning from being
                // logged while it stays set.
                if (settings != null) {
                    val warning = settings.warningMessage
                    if (!SettingsManager.warningLogged && warning != null && warning.length > 0) {
                        SettingsManager.warningLogged = true

                        Log.w(SettingsManager.TAG, warning)
                    }
                }

                val gateKeepersJSONObject: JSONObject = GateKeepers.fetchGateKeepers()
                val sdkContext = SdkRuntime.getApplicationContext()
                // The gatekeepers key embeds the application id; for example, id 123 gives
                // com.facebook.internal.APP_GATEKEEPERS.123.
                val gateKeepersKey = String.format("com.facebook.internal.APP_GATEKEEPERS.%s", applicationId)
                sdkContext.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", Context.MODE_PRIVATE).edit()
                    .putString(gateKeepersKey, gateKeepersJSONObject.toString()).apply()

                GateKeepers.parseGateKeepers(applicationId, gateKeepersJSONObject)
                val appContext = SdkRuntime.getApplicationContext()
                val appId = SdkRuntime.getApplicationId()

                // The auto-logging work needs an Application context. Any other context only logs
                // a warning and skips all of it.
                if (UserSettings.isAutoLoggingEnabled()) {
                    if (appContext is Application) {
                        // This throws out of run when the SDK is not initialized, which also skips
                        // the loadState update and the pending callbacks at the end.
                        if (!SdkRuntime.initialized.get()) {
                            throw SdkException("The Facebook sdk must be initialized before calling activateApp")
                        }

                        if (!ActivityTracking.registered) {
                            // The logger executor is created lazily on first need. The tracking
                            // task is queued only while activity tracking is not yet registered.
                            if (EventLoggerState.executor() == null) {
                                EventLoggerState.Helper.initializeExecutor()
                            }
                            val executor = checkNotNull(EventLoggerState.executor())
                            executor.execute(TrackingTask(0))
                        }

                        // Each guarded block is skipped once its class is disabled, and any
                        // Throwable inside is passed to the guard instead of escaping run.
                        if (!FailureGuard.isDisabled(ParamsStore::class.java)) {
                            try {
                                if (!ParamsStore.initialized.get()) {
                                    ParamsStore.initialize()
                                }
                            } catch (occurred: Throwable) {
                                FailureGuard.handle(occurred, ParamsStore::class.java)
                            }
                        }

                        if (!FailureGuard.isDisabled(SdkRuntime::class.java)) {
                            try {
                                val applicationContext = appContext.applicationContext
                                if (applicationContext != null) {
                                    // The install ping in DispatchRunnable code 6 is queued unless
                                    // the app_events_killswitch gatekeeper is on. A missing
                                    // gatekeeper counts as off through the false default.
                                    if (!GateKeepers.getGateKeeper("app_events_killswitch", SdkRuntime.getApplicationId(), false)) {
                                        SdkRuntime.getExecutor().execute(DispatchRunnable(6, applicationContext, appId))
                                    }

                                    // On-device processing is queued only when the feature is
                                    // enabled, the device supports it and its class is not
                                    // disabled.
                                    if (FeatureManager.isEnabled(FeatureManager.Feature.OnDeviceEventProcessing)
                                        && OnDeviceProcessing.isSupported()
                                        && !FailureGuard.isDisabled(OnDeviceProcessing::class.java)
                                    ) {
                                        try {
                                            val processingContext = SdkRuntime.getApplicationContext()
                                            SdkRuntime.getExecutor().execute(EventTaskRunnable(6, processingContext, appId))
                                        } catch (cause: Throwable) {
                                            FailureGuard.handle(cause, OnDeviceProcessing::class.java)
                                        }
                                    }
                                }
                            } catch (occurred: Throwable) {
                                FailureGuard.handle(occurred, SdkRuntime::class.java)
                            }
                        }

                        AdvertisingIdSync.start(appContext, appId)
                    } else {
                        Log.w(AutoLogging.TAG, "Automatic logging of basic events will not happen, because FacebookSdk.getApplicationContext() returns object that is not instance of android.app.Application. Make sure you call FacebookSdk.sdkInitialize() from Application class and pass application context.")
                    }
                }
                // The final state is SUCCESS only if settingsByApp holds this application id,
                // otherwise ERROR. Pending callbacks run after the state is set.
                SettingsManager.loadState.set(
                    if (SettingsManager.settingsByApp.containsKey(applicationId))
                            SettingsManager.LoadState.SUCCESS
                    else
                            SettingsManager.LoadState.ERROR
                )
                SettingsManager.handlePendingCallbacks()
            }
        }
    }
}
