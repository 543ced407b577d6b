/*
 * Adapts one object to several callback interfaces by casting the untyped owner and value to
 * whatever the invoked hook expects, so the creator must pair them with the hook that will fire.
 * startTracking starts tracking work at most once, and only if the app settings, a feature flag
 * and ErrorReporter all allow it. attachCompleter either publishes the completer or hands it to a
 * zoom task. onComplete caches the ReviewInfo and always answers the Flutter call with true or
 * false.
 */
package app.bridge

import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.LinearZoomController
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import config.AppConfig
import core.CallbackQueue
import errors.ErrorReporter
import inappreview.ReviewManager
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicReference
import sdk.AppContext
import features.FeatureManager as FeatureFlags
import review.ReviewInfo
import tracking.AnalyticsTracker
import work.ZoomTask
import zoom.ZoomCallback

/** Callback shared by several task and future hooks; [kind] selects the completer branch. */
class ReviewFlowCallback(
    val kind: Int,
    val owner: Any?,
    val value: Any?,
) : Continuation<Any?, Any?>,
    OnCompleteListener<Any?>,
    CallbackToFutureAdapter.Resolver<Any?> {

    /** Starts tracking once, when both the app settings and the feature flag allow it. */
    fun startTracking() {
        // Everything runs only while ErrorReporter has not disabled AnalyticsTracker. Any
        // throwable from the block is reported against AnalyticsTracker instead of propagating,
        // including a ClassCastException when value is not a String or owner is not an AppConfig.
        if (!ErrorReporter.isDisabled(AnalyticsTracker::class.java)) {
            try {
                val appId = value as String
                // A null owner is accepted and simply leaves tracking disallowed.
                val settings = owner as AppConfig?
                val trackingAllowed = settings != null && settings.trackingEnabled
                var isEnabled = false
                // The flag lookup has its own guard and catch, so a failing FeatureFlags init
                // leaves isEnabled false and the method returns at the else branch without
                // touching the tracker.
                if (!ErrorReporter.isDisabled(FeatureFlags::class.java)) {
                    try {
                        FeatureFlags.instance.ensureInitialized()
                        isEnabled = FeatureFlags.trackingFlag.isEnabled()
                    } catch (throwable: Throwable) {
                        ErrorReporter.report(throwable, FeatureFlags::class.java)
                    }
                }
                if (trackingAllowed && isEnabled) {
                    val tracker = AnalyticsTracker.instance
                    if (ErrorReporter.isDisabled(tracker)) {
                        return
                    }
                    try {
                        // The first call to get here sets the flag before scheduling, so later
                        // calls return early while it stays set. A failure to submit to the
                        // executor is reported against the tracker instance.
                        if (AnalyticsTracker.initialized) {
                            return
                        }
                        AnalyticsTracker.initialized = true
                        AppContext.executor().execute(CallbackQueue(appId, 3))
                    } catch (throwable: Throwable) {
                        ErrorReporter.report(throwable, tracker)
                        return
                    }
                } else {
                    return
                }
            } catch (throwable: Throwable) {
                ErrorReporter.report(throwable, AnalyticsTracker::class.java)
            }
        }
    }

    /**
     * Kind 0 only stores the completer in the shared AtomicReference, so whoever holds that
     * reference completes the future later. The returned string becomes the future's debug tag,
     * made distinct per holder by its hashCode.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        when (kind) {
            0 -> {
                val holder = owner as SurfaceRequestHolder
                (value as AtomicReference<CallbackToFutureAdapter.Completer<Any?>>).set(completer)
                return "SurfaceRequest-surface-recreation(${holder.hashCode()})"
            }
            else -> {
                // Any kind other than 0 is a zoom request: the completer travels inside a ZoomTask
                // on the controller's own executor, so the future completes from there rather than
                // on the caller's thread.
                val controller = owner as LinearZoomController
                controller.executor.execute(ZoomTask(controller, completer, value as ZoomCallback, 4))
                return "setLinearZoom"
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val manager = owner as ReviewManager
        // On success the ReviewInfo is cached on the manager for a later flow. On failure any
        // earlier reviewInfo is left in place.
        if (task.isSuccessful()) {
            Log.i("InAppReviewPlugin", "onComplete: Successfully requested review flow")
            manager.reviewInfo = task.result as ReviewInfo
            (value as MethodChannel.Result).success(true)
        } else {
            Log.w("InAppReviewPlugin", "onComplete: Unsuccessfully requested review flow")
            (value as MethodChannel.Result).success(false)
        }
    }

    @Throws(Exception::class)
    override fun then(t: Task<Any?>): Any? {
        // owner must be the ConfigRealtimeHttpClient and value a Task. The result of the call
        // becomes the continuation's result.
        return ConfigRealtimeHttpClient.a(owner as ConfigRealtimeHttpClient, value as Task<*>, t)
    }
}
