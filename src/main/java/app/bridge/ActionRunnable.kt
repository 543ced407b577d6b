/*
 * Packages one deferred call as a Runnable: the kind number picks a branch in run, which casts
 * payload and extra to the types that branch expects and forwards them. The branches cover camera
 * image and capture callbacks, guarded user-data writes and event logging, SDK and Flutter plugin
 * forwarding, a delayed main-thread post, and observer and camera state notifications. Only the
 * three constructor values are stored, so each run repeats the same call. A payload or extra of
 * the wrong type surfaces as ClassCastException only when run executes.
 */
package app.bridge

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.profileinstaller.ProfileInstallerInitializer
import autologging.AutoEventLogger
import app.capture.CaptureStage as CaptureCallbacks
import app.util.Preconditions
import com.appsflyer.internal.AFj1uSDK
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.tiktok.appevents.TTAppEventLogger
import errors.ErrorReporter as CrashShield
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import sdk.AppContext as SdkContext
import sessions.CameraManagerCompat
import sessions.CaptureSessionCompat
import shared.CameraStatus
import shared.DelayedWork
import shared.ImageReaderProxy
import shared.ObserverMap
import shared.StateObservable
import state.LiveState
import app.threading.ThreadChecks as Threads
import userdata.EventLogger
import userdata.UserDataStore
import java.util.Random

/**
 * Deferred action; [kind] selects what runs with [payload] and [extra].
 */
class ActionRunnable(@JvmField val kind: Int, @JvmField val payload: Any, @JvmField val extra: Any) : Runnable {
    /**
     * Kinds 0 through 12 each have a branch; any other kind, including negatives, falls to the
     * camera-unavailable forwarding at the end.
     */
    override fun run() {
        when (kind) {
            // The wrapper in payload is handed to the listener in extra as the reader that has an
            // image ready.
            0 -> {
                val reader = payload as ImageReaderWrapper
                (extra as ImageReaderProxy.OnImageAvailableListener).onImageAvailable(reader)
            }
            1 -> {
                // Must run on the main thread. An aborted request is skipped; otherwise the
                // capture future must already be done, and the request is marked completed before
                // the final result is posted to the listener's own executor.
                val request = (payload as CaptureCallbacks).requestState
                Threads.checkMainThread()
                if (!request.aborted) {
                    Preconditions.checkState(
                        request.captureResult.future.isDone(),
                        "onImageCaptured() must be called before onFinalResult()"
                    )
                    request.markCompleted()
                    val listener = request.listener
                    listener.executor().execute(CallbackTask(2, listener, extra as CaptureOutcome.Result))
                }
            }
            2 -> {
                val key = payload as String
                val value = extra as String
                // Guarded so a failing store is reported instead of crashing the app
                if (!CrashShield.isObjectCrashing(UserDataStore::class.java)) {
                    try {
                        // The store is initialized lazily on first write; if sharedPreferences is
                        // still null afterwards, the thrown exception is caught below and
                        // reported.
                        if (!UserDataStore.initialized.get()) {
                            UserDataStore.INSTANCE.initialize()
                        }
                        val prefs = UserDataStore.sharedPreferences
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property sharedPreferences has not been initialized")
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the call does not block.
                        prefs.edit().putString(key, value).apply()
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(e, UserDataStore::class.java)
                    }
                }
            }
            3 -> {
                val eventName = payload as String
                val parameters = extra as Bundle
                if (!CrashShield.isObjectCrashing(AutoEventLogger::class.java)) {
                    try {
                        // A fresh EventLogger is built on the application context for each event,
                        // with null as its second argument.
                        val context: Context = SdkContext.getApplicationContext()
                        EventLogger(context, null).logEvent(eventName, parameters)
                    } catch (e: Throwable) {
                        CrashShield.handleThrowable(e, AutoEventLogger::class.java)
                    }
                }
            }
            4 -> {
                val controller: androidx.fragment.app.SpecialEffectsController = payload as androidx.fragment.app.DefaultSpecialEffectsController
                val operation = extra as androidx.fragment.app.SpecialEffectsController.Operation
                controller.a(operation)
            }
            5 -> {
                AFj1uSDK.c(payload as AFj1uSDK, extra as Runnable)
            }
            6 -> {
                TTAppEventLogger.a(payload as TTAppEventLogger, extra as List<*>)
            }
            7 -> {
                // On API 28 and above the main-looper handler comes from
                // Handler28Impl.createAsync, below that it is a plain main-looper Handler; either
                // way DelayedWork, built from the context in extra and the argument 8, runs on the
                // main thread.
                val handler: Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ProfileInstallerInitializer.Handler28Impl.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // The delay is 0–999 ms plus 5000, giving 5000–5999 ms.
                val delay = Random().nextInt(1000)
                handler.postDelayed(
                    DelayedWork(
                        extra as Context,
                        8
                    ),
                    (delay + 5000).toLong()
                )
            }
            // The payload is a map entry whose key is the observer to notify with the snapshot in
            // extra.
            8 -> {
                ((payload as Map.Entry<*, *>).key as ObserverMap.Observer).onChanged(extra as LiveState.Snapshot)
            }
            9 -> {
                val completion = extra as TaskCompletionSource<*>
                FlutterFirebaseMessagingPlugin.j(payload as FirebaseApp, completion)
            }
            10 -> {
                val completion = extra as TaskCompletionSource<*>
                FlutterFirebaseMessagingPlugin.a(payload as Map<*, *>, completion)
            }
            11 -> {
                // Pushes the camera status from extra into the observable held in payload.
                val status = extra as CameraStatus
                (payload as StateObservable).update(status)
            }
            // Forwards the configure failure to the callback wrapped inside the executor-based
            // state callback.
            12 -> {
                (payload as CaptureSessionCompat.ExecutorStateCallback).wrapped
                    .onConfigureFailed(extra as CameraCaptureSession)
            }
            else -> {
                (payload as CameraManagerCompat.AvailabilityCallbackWrapper).wrapped
                    .onCameraUnavailable(extra as String)
            }
        }
    }
}
