/*
 * Runs one small action chosen by the what code, casting first and second to the types that action
 * needs. Most codes make a single call: completing or failing a future, adding or removing an
 * entry, observer or callback, releasing surfaces, or forwarding both arguments to a library
 * method. Code 2 delivers a captured image after a main-thread check. Code 6 publishes a one-time
 * install ping using its arguments as context and application id. Any code not listed is treated
 * as a ready capture session.
 */
package app.dispatch

import app.autolog.GraphPayloads
import app.bridge.CallbackTask as BridgeTaskRunnable
import app.callbacks.CallbackHost
import app.callbacks.HostCallback
import app.camerahost.CameraEntry
import app.camerahost.CameraHost
import app.camerahost.CameraRequest
import app.camerahost.CameraRequestProcessor
import app.capture.CaptureQueue
import app.capture.CaptureRequestState
import app.capture.CaptureStage
import app.util.Preconditions as Checks
import userdata.EventLogger
import app.eventlog.EventLoggerState
import app.futures.CombinedFuture
import errors.ErrorReporter as FailureGuard
import app.observe.ObservableValue
import state.LiveState.Snapshot as ObserverUpdate
import app.platform.AttributionIds
import app.platform.SdkLog
import app.sdk.ApiRequest
import app.sdk.LoggingCategory
import app.sdk.SdkException
import app.sdk.SdkRuntime
import app.compat.SessionCallbacks
import app.observe.StateSource.StateListener as StateObserver
import app.threading.ThreadChecks

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

import com.appsflyer.internal.AFj1uSDK
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.TTAppEventLogger

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException

/**
 * Unlike in AnalyticsTask, the code comes first here. The types of first and second are fixed by
 * the branch each code selects.
 */
class DispatchRunnable(
    @JvmField val what: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {

    override fun run() {
        when (what) {
            0 -> (first as CompleterHandler).attach(second as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Any?>)
            1 -> {
                (first as androidx.camera.core.f_2).b()
                (second as androidx.camera.core.f_2?)?.b()
            }
            // This must run on the main thread. An aborted request is dropped without any effect.
            // Otherwise the capture result future must already be done, or checkState throws with
            // the message shown, before the request is marked completed and the image is handed to
            // the listener on its own executor.
            2 -> {
                val requestState = (first as CaptureStage).requestState
                ThreadChecks.checkMainThread()
                if (!requestState.aborted) {
                    Checks.checkState(
                        requestState.captureResult.future.isDone(),
                        "onImageCaptured() must be called before onFinalResult()"
                    )
                    requestState.markCompleted()
                    val listener = requestState.listener
                    listener.executor().execute(BridgeTaskRunnable(1, listener, second as androidx.camera.core.ImageProxy))
                }
            }
            3 -> (first as CaptureQueue).pendingRequests.remove(second as CaptureRequestState)
            // Reached from AnalyticsTask code 1. A future that is already done is left alone;
            // otherwise its completer is failed with a TimeoutException before the future is
            // cancelled.
            4 -> {
                val future = first as CombinedFuture
                if (!future.isDone()) {
                    val e = TimeoutException("Cannot complete surfaceList within 5000")
                    (second as androidx.concurrent.futures.CallbackToFutureAdapter.Completer<*>).setException(e)
                    future.cancel(true)
                }
            }

            5 -> (first as ObservableValue).liveData.removeObserver(second as ObservableValue.ValueObserver)

            // Facebook -----
            6 -> {
                val context = first as Context
                val applicationId = second as String

                // Nothing is sent while the guard has SdkRuntime disabled.
                if (FailureGuard.isDisabled(SdkRuntime)) return

                try {
                    try {
                        val identifiers = AttributionIds.Loader.load(context)

                        val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE)
                        // The ping timestamp is stored per application; for example, id 123 uses
                        // key ping123. A value of 0 means no install has been recorded yet.
                        val pingKey = "ping$applicationId"
                        val lastPing = sharedPreferences.getLong(pingKey, 0L)

                        val payload = try {
                            GraphPayloads.build(
                                GraphPayloads.EventKind.MOBILE_INSTALL_EVENT,
                                identifiers,
                                EventLogger.Helper.anonymousDeviceId(context),
                                SdkRuntime.limitEventUsage(context),
                                context
                            )
                        } catch (e: JSONException) {
                            // The JSON failure is rewrapped, but the inner catch below swallows
                            // it, so it only ends this attempt.
                            throw SdkException("An error occurred while publishing install.", e)
                        }

                        // install_referrer is added only when a referrer is known.
                        val installReferrer = EventLoggerState.Helper.installReferrer()
                        if (installReferrer != null) {
                            payload.put("install_referrer", installReferrer)
                        }

                        val path = String.format("%s/activities", applicationId)

                        val request = ApiRequest.Factory.newPostRequest(null, path, payload, null)
                        // Because of short-circuiting, the request is sent only when no ping is
                        // recorded, and the timestamp is written only when that request returns no
                        // error. After a failed send, lastPing stays 0 and a later run of this
                        // code sends again.
                        if (lastPing == 0L && request.executeAndWait().error == null) {
                            val edit = sharedPreferences.edit()
                            edit.putLong(pingKey, System.currentTimeMillis())
                            edit.apply()

                            SdkLog.Helper.log(LoggingCategory.APP_EVENTS, SdkRuntime.TAG, "MOBILE_APP_INSTALL has been logged")
                        }
                    } catch (ignored: Exception) {
                        // Publishing the install is best effort; failures are dropped.
                    }
                } catch (th: Throwable) {
                    // The inner catch drops every Exception, so only other Throwables, such as
                    // Errors, reach the guard.
                    FailureGuard.handle(th, SdkRuntime)
                }
            }

            7 -> {
                (first as CallbackHost).callbacks.add(second as HostCallback)
            }

            8 -> {
                AFj1uSDK.d(first as AFj1uSDK, second as Runnable)
            }

            9 -> {
                val source = second as TaskCompletionSource<Void>

                FirebaseMessaging.f(first as FirebaseMessaging, source)
            }

            10 -> {
                val callback = first as TikTokBusinessSdk.TTInitCallback
                val success = second as AtomicBoolean

                TTAppEventLogger.j(callback, success)
            }

            11 -> {
                (first as CameraHost).entries.remove(second as CameraEntry)
            }

            12 -> {
                (first as CameraHost.StateRegistry).observers.remove(second as StateObserver)
            }

            13 -> {
                val request = second as CameraRequest
                (first as CameraRequestProcessor).process(request)
            }

            14 -> {
                val task = second as TaskCompletionSource<Void>

                FlutterFirebaseAnalyticsPlugin.m(
                    first as FlutterFirebaseAnalyticsPlugin,
                    task
                )
            }

            15 -> {
                val latch = second as CountDownLatch
                FlutterFirebaseMessagingBackgroundService.a(first as Intent, latch)
            }

            16 -> {
                FlutterFirebaseMessagingPlugin.g(first as FlutterFirebaseMessagingPlugin,
                    second as TaskCompletionSource<Void?>)
            }

            17 -> {
                val update = second as ObserverUpdate
                (first as ObservableValue.ValueObserver).deliver(update)
            }
            18 -> {
                (first as Surface).release()
                (second as SurfaceTexture).release()
            }

            else -> (first as SessionCallbacks.StateCallbackAdapter).callback.onReady(second as CameraCaptureSession)
        }
    }
}
