/*
 * Bundles three roles in one class (a Flutter message handler, a feature-toggle listener and a
 * Tasks success continuation), with the constructor's mode choosing what each does. On a true
 * toggle, mode 3 registers a SessionCallback and starts loading app settings, mode 4 copies setup
 * settings into SetupTracker and enables it, and every other mode installs the process-wide
 * uncaught crash handler, uploads stored crash shield reports and touches ThreadGuard. All shared
 * state is static: UncaughtCrashHandler.instance under its lock, ShieldState.active,
 * ErrorReporter.enabled and SetupTracker's fields. onMessage replies with a wrapped error in mode
 * 0 and [true] otherwise.
 */
package app.messages

import android.util.Log
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import config.AppSettingsManager
import config.Environment
import features.FeatureManager as FeatureFlags
import config.RequestValidator
import crashes.UncaughtCrashHandler
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import app.sdk.ApiRequest
import sdk.AppContext
import app.graph.RequestTask as BatchExecutor
import sdk.ReportingSettings
import app.graph.RequestBatch
import session.SessionCallback
import session.SessionTracker
import setup.SetupTracker
import errors.ErrorReporter
import shieldreports.CrashFileFilter
import shieldreports.CrashFiles
import shieldreports.CrashShieldReport
import shieldreports.ReportCallback
import shieldstate.ShieldState
import threads.ThreadGuard

// One handler type for several callbacks; [mode] selects which behaviour runs.
@Suppress("DEPRECATION")
class FeatureHandler(private val mode: Int) : BasicMessageChannel.MessageHandler<Any?>,
    FeatureFlags.FeatureListener, SuccessContinuation<Any?, Any?> {

    constructor(api: HostApi, mode: Int) : this(mode)

    /**
     * Every branch is guarded by value, so a false toggle does nothing in any mode.
     */
    override fun onFeatureToggled(value: Boolean) {
        when (mode) {
            3 -> if (value) {
                // Reading the field makes sure the class is initialized.
                SessionTracker.initState
                // Setup is skipped once ErrorReporter.hasFailed is true for SessionTracker, and
                // any throw is reported under that same class key.
                if (!ErrorReporter.hasFailed(SessionTracker::class.java)) {
                    try {
                        val callback = SessionCallback()
                        // The callback is added before loadSettingsAsync, so it is already in
                        // settingsCallbacks when the load starts.
                        AppSettingsManager.settingsCallbacks.add(callback)
                        AppSettingsManager.loadSettingsAsync()
                    } catch (e: Throwable) {
                        ErrorReporter.report(e, SessionTracker::class.java)
                    }
                }
            }
            4 -> if (value) {
                if (!ErrorReporter.hasFailed(SetupTracker::class.java)) {
                    try {
                        // The inner guard and report use the SetupTracker object as the key, while
                        // the outer ones use SetupTracker::class.java.
                        if (!ErrorReporter.hasFailed(SetupTracker)) {
                            try {
                                val settings =
                                    AppSettingsManager.querySettings(AppContext.getApplicationId(), false)
                                // A null result keeps whatever SetupTracker.settings held before.
                                if (settings != null) {
                                    SetupTracker.settings = settings.setupSettings
                                }
                            } catch (e: Throwable) {
                                ErrorReporter.report(e, SetupTracker)
                            }
                        }
                        // Enabling depends only on settings being present, whether just loaded or
                        // set earlier.
                        if (SetupTracker.settings != null) {
                            SetupTracker.enabled = true
                        }
                    } catch (e: Throwable) {
                        ErrorReporter.report(e, SetupTracker::class.java)
                    }
                }
            }
            else -> if (value) {
                // Holding the lock makes the null check and the install one step, so two callers
                // cannot both see no instance and install two handlers.
                synchronized(UncaughtCrashHandler.lock) {
                    if (ReportingSettings.isReportingEnabled()) {
                        // Stored reports are sent on each true toggle, even when the handler is
                        // already installed.
                        UncaughtCrashHandler.sendStoredReports()
                    }
                    if (UncaughtCrashHandler.instance != null) {
                        Log.w("i2.c", "Already enabled!")
                    } else {
                        // The previous default handler is handed to the new one, so it stays
                        // reachable after being replaced.
                        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                        val handler = UncaughtCrashHandler(previousHandler)
                        UncaughtCrashHandler.instance = handler
                        Thread.setDefaultUncaughtExceptionHandler(handler)
                    }
                }
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.CrashShield)) {
                    ShieldState.active = true
                    if (ReportingSettings.isReportingEnabled() && !Environment.isTestEnvironment()) {
                        val directory = CrashFiles.directory()
                        // A missing directory and a null listFiles result both become an empty
                        // array, so the loop then runs zero times.
                        val files =
                            if (directory == null) emptyArray<File>() else directory.listFiles(
                                CrashFileFilter()
                            ) ?: emptyArray<File>()
                        val requests = ArrayList<ApiRequest?>()
                        for (f in files) {
                            val report = CrashShieldReport.fromFile(f)
                            // Invalid reports are dropped without a request.
                            if (report.isValid()) {
                                val params = JSONObject()
                                try {
                                    params.put("crash_shield", report.toString())
                                    val path =
                                        String.format("%s/instruments", AppContext.getApplicationId())
                                    requests.add(
                                        ApiRequest.newPostRequest(
                                            null,
                                            path,
                                            params,
                                            ReportCallback(report)
                                        )
                                    )
                                } catch (e: JSONException) {}
                            }
                        }
                        // No batch is built or run when no report produced a request.
                        if (requests.isNotEmpty()) {
                            val batch = RequestBatch(requests)
                            RequestValidator.validateBatch(batch)
                            BatchExecutor(batch).executeOnExecutor(AppContext.getExecutor())
                        }
                    }
                    // Set whenever CrashShield is on, even when reporting is disabled or the
                    // environment is a test one and nothing was uploaded.
                    ErrorReporter.enabled = true
                }

                if (FeatureFlags.isEnabled(FeatureFlags.Feature.ThreadCheck)) {
                    // Reading the field makes sure the class is initialized.
                    ThreadGuard.initState
                }
            }
        }
    }

    override fun onMessage(
        message: Any?,
        reply: BasicMessageChannel.Reply<Any?>
    ) {
        when (mode) {
            0 -> {
                val wrapped: List<Any?> = try {
                    TODO("Not yet implemented")
                } catch (e: Throwable) {
                    wrapError(e)
                }
                reply.reply(wrapped)
            }
            else -> {
                // Every mode other than 0 replies with [true].
                val wrapped: List<Any?> = try {
                    listOf(true)
                } catch (e: Throwable) {
                    wrapError(e)
                }
                reply.reply(wrapped)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(value: Any?): Task<Any?> {
        return FirebaseRemoteConfig.d(value as ConfigContainer) as Task<Any?>
    }

    companion object {
        // Builds prefix + first + separator + second.
        @JvmStatic
        fun joinWithNumbers(prefix: String, first: Int, second: Int, separator: String): String {
            // E.g. prefix "v", 2, 5 and "." give "v2.5".
            return StringBuilder(prefix).append(first).append(separator).append(second).toString()
        }

        @JvmStatic
        fun join(first: String, second: String, third: String): String {
            // Concatenates the three strings in order with no separator.
            return first + second + third
        }
    }

}
