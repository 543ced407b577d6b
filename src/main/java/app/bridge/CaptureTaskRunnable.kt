/*
 * Runs one of twenty-two small actions chosen by kind, so one Runnable class can stand for many
 * different callbacks and state changes. The constructor fixes kind, target and payload, and run()
 * casts both objects to the types that kind expects before acting once; nothing in the runnable
 * changes between runs. If kind and argument types don't match, the cast fails with a
 * ClassCastException. Kinds 0 to 20 each have a branch, and any other value, negative ones
 * included, falls to the last branch, which reports a camera device as disconnected.
 */
package app.bridge

import android.hardware.SensorEvent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.appsflyer.internal.AFj1nSDK
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.remoteconfig.internal.rollouts.RolloutsStateSubscriptionsHandler
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin

import java.io.Serializable
import java.util.ArrayList
import java.util.Objects
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

import app.audio.AudioSourceException
import app.camera2.CameraImpl
import app.camera2.SessionHandle
import app.camera2.SynchronizedSession
import app.cameraimpl.ConstantObservable
import app.cameraimpl.ImageReaderProxy
import app.cameraimpl.Observable
import app.codeless.InputTracker
import app.compat.CameraDeviceCompat
import app.compat.SessionCallbacks
import app.completion.CompletionEntry
import app.concurrent.SerialExecutor
import errors.ErrorReporter
import app.dispatch2.CompleterHolder
import app.encoder.Recorder
import app.graph.RequestBatch
import app.graph.RequestTask
import app.indexing.ViewIndexer
import app.processing.SurfaceOutputImpl
import app.util.Preconditions
import app.util.SurfaceConsumer
import app.video.VideoOutput
import app.video.VideoRecorder

/**
 * kind picks the branch in run(). target is the object acted on and payload is its argument. A
 * nullable cast lets null through to the callee, while a non-null cast throws on null before
 * anything runs.
 */
class CaptureTaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Both casts are to non-null types, so a null image or listener throws here and
                // the listener is never called.
                val listener = payload as ImageReaderProxy.Listener
                val image = target as androidx.camera.core.e_2
                listener.onImageAvailable(image)
                return
            }
            1 -> {
                // The nullable cast lets a null info reach the listener unchanged.
                val info = payload as TransformationInfo?
                val listener = target as SurfaceRequestHolder.TransformationListener
                listener.onTransformationInfo(info)
                return
            }
            2 -> {
                val entry = payload as CompletionEntry?
                val registry = (target as CompleterHolder).registry()
                // Both the registry and the entry are checked first, so a missing one throws
                // NullPointerException and nothing is released.
                Objects.requireNonNull(registry)
                Objects.requireNonNull(entry)
                registry.release(entry)
                return
            }
            3 -> {
                val observer = payload as VideoOutput.ResultCallback
                val observable = target as ConstantObservable
                // The try covers both reading the holder's value and calling onNewData. An
                // ExecutionException or InterruptedException from either goes to onError and does
                // not escape run().
                try {
                    val holder = observable.holder
                    observer.onNewData(holder.value)
                } catch (e: ExecutionException) {
                    observer.onError(e)
                } catch (e: InterruptedException) {
                    observer.onError(e)
                }
                return
            }
            4 -> {
                val requests = (payload as RequestTask).requests
                val callback = target as RequestBatch.Callback
                callback.onBatchCompleted()
                return
            }
            5 -> {
                val tracker = payload as InputTracker
                val view = target as View
                val isEditText = view is EditText
                // Nothing runs while ErrorReporter has InputTracker disabled. Otherwise any
                // Throwable from tracking goes to ErrorReporter and is swallowed, so run() still
                // returns normally.
                if (!ErrorReporter.isDisabled(InputTracker::class.java)) {
                    try {
                        // Only EditText views are tracked; any other view passes through with no
                        // effect.
                        if (isEditText) {
                            tracker.track(view)
                        }
                    } catch (t: Throwable) {
                        ErrorReporter.handle(t, InputTracker::class.java)
                    }
                }
                return
            }
            6 -> {
                val listenerRef = payload as AtomicReference<*>
                val output = target as SurfaceOutputImpl
                // The consumer is read from the AtomicReference when this runs, so the one stored
                // last gets the event. The reference must hold a consumer by then, or the non-null
                // cast throws.
                val consumer = listenerRef.get() as SurfaceConsumer<SurfaceOutputEvent>
                consumer.accept(SurfaceOutputEvent(output))
                return
            }
            7 -> {
                val indexingTask: TimerTask = payload as ViewIndexer.TimerTaskCompat
                val indexer = target as ViewIndexer
                if (!ErrorReporter.isDisabled(ViewIndexer::class.java)) {
                    try {
                        try {
                            val currentTimer = indexer.timer
                            // Any earlier timer is cancelled first, so each indexer keeps at most
                            // one indexing timer from this branch.
                            if (currentTimer != null) {
                                currentTimer.cancel()
                            }
                            // Clearing previousDigest makes the digest check in ResultTaskRunnable
                            // kind 2 see any non-null digest as new, so the first tree after a
                            // restart is always sent.
                            indexer.previousDigest = null
                            val timer = Timer()
                            // The task runs at once (delay 0) and then every 1000 ms.
                            // scheduleAtFixedRate throws if this TimerTask was already scheduled
                            // or cancelled, and the catch below logs that.
                            timer.scheduleAtFixedRate(indexingTask, 0L, 1000L)
                            indexer.timer = timer
                        } catch (e: Exception) {
                            Log.e(ViewIndexer.TAG, "Error scheduling indexing job", e)
                        }
                    } catch (t: Throwable) {
                        ErrorReporter.handle(t, ViewIndexer::class.java)
                    }
                }
                return
            }
            8 -> {
                val error = payload as Throwable?
                val callback = target as VideoRecorder.CaptureCallback
                // Every error is logged, including null, but only an AudioSourceException is
                // passed on to the callback's error consumer.
                Logger.error("Recorder", "Error occurred after audio source started.", error)
                if (error is AudioSourceException) {
                    callback.errorConsumer.accept(error)
                }
                return
            }
            9 -> {
                val operation = payload as androidx.fragment.app.SpecialEffectsController.FragmentStateManagerOperation
                val controller = target as androidx.fragment.app.SpecialEffectsController
                // The operation is removed from both the pending and the running lists, so neither
                // tracks it afterwards.
                controller.pendingOperations.remove(operation)
                controller.runningOperations.remove(operation)
                return
            }
            10 -> {
                val sensorEvent = payload as SensorEvent?
                val sdk = target as AFj1nSDK
                // The instance and the sensor event, which may be null, are handed to AFj1nSDK.a.
                AFj1nSDK.a(sdk, sensorEvent)
                return
            }
            11 -> {
                val rolloutsState = payload as RolloutsState?
                val subscriber = target as RolloutsStateSubscriber?
                RolloutsStateSubscriptionsHandler.c(subscriber, rolloutsState)
                return
            }
            12 -> {
                val recorder = target as Recorder
                val completer = payload as CallbackToFutureAdapter.Completer<*>?
                recorder.completers.remove(completer)
                return
            }
            13 -> {
                val observer = payload as Observable.Observer<*>
                val input = target as Recorder.Input
                // The observer is removed as a key of the input's observer map, and its mapped
                // value goes with it.
                val map = input.observers as MutableMap<Any?, Any?>
                map.remove(observer)
                return
            }
            14 -> {
                val runnable = payload as Runnable
                val task = target as SerialExecutor.Task
                try {
                    // scheduleNext runs in finally, so the serial queue moves on even when the
                    // runnable throws. The exception still propagates afterwards.
                    runnable.run()
                } finally {
                    task.scheduleNext()
                }
                return
            }
            15 -> {
                val source = payload as TaskCompletionSource<Void?>
                val flutterFirebaseCorePlugin = target as FlutterFirebaseCorePlugin
                // The plugin and its completion source are handed to the static f.
                FlutterFirebaseCorePlugin.f(flutterFirebaseCorePlugin, source)
                return
            }
            16 -> {
                val value = payload as Serializable?
                val result = target as MethodChannel.Result?
                if (result != null) {
                    result.success(value)
                }
                return
            }
            17 -> {
                val useCaseInfos = payload as ArrayList<CameraImpl.UseCaseInfo>
                val camera = target as CameraImpl
                val attachState = camera.attachState
                val detachedNames = ArrayList<String>()
                var deviceClosed = false
                var previewDetached = false
                // Only use cases that are still attached get detached: each loses its attach info
                // and its name is collected, and a Preview among them sets previewDetached.
                // Example: infos [A (Preview), B] with only A attached give detachedNames [A] and
                // previewDetached true, and B is skipped.
                for (info in useCaseInfos) {
                    val name = info.name()
                    if (attachState.isAttached(name)) {
                        attachState.attachInfos.remove(name)
                        detachedNames.add(name)
                        if (info.type() == Preview::class.java) {
                            previewDetached = true
                        }
                    }
                }
                // If nothing was detached, the call changes no state and the camera is neither
                // closed nor reopened.
                if (!detachedNames.isEmpty()) {
                    camera.debugLog("Use cases [" + TextUtils.join(", ", detachedNames) + "] now DETACHED for camera", null)
                    if (previewDetached) {
                        // The metering preview ratio is cleared only when a Preview was among the
                        // detached use cases.
                        camera.control.meteringControl.previewRatio = null
                    }
                    camera.updateControlConfig()
                    // Zoom is turned off when no active configs remain; otherwise the session
                    // config is rebuilt for the active ones that remain.
                    if (camera.attachState.activeConfigs().isEmpty()) {
                        camera.control.zoomControl.setActive(false)
                    } else {
                        camera.updateSessionConfig()
                    }
                    // Once nothing is attached, pending requests are cleared, the session is reset
                    // and a fresh capture session is created. This happens before the close below,
                    // so closing starts from an empty session.
                    if (camera.attachState.attachedConfigs().isEmpty()) {
                        camera.control.clearRequests()
                        camera.resetSession()
                        camera.control.setCameraActive(false)
                        camera.captureSession = camera.newCaptureSession()
                        camera.debugLog("Closing camera.", null)
                        // Closing depends on the current internal state
                        when (camera.state) {
                            CameraImpl.InternalState.PENDING_OPEN -> {
                                // In PENDING_OPEN no device may exist yet. checkState fails if
                                // cameraDevice is set; otherwise the camera goes back to
                                // INITIALIZED without any close.
                                if (camera.cameraDevice == null) {
                                    deviceClosed = true
                                }
                                Preconditions.checkState(deviceClosed, null)
                                camera.setState(CameraImpl.InternalState.INITIALIZED)
                                return
                            }
                            CameraImpl.InternalState.OPENING, CameraImpl.InternalState.REOPENING -> {
                                // The state becomes CLOSING whether or not the pending reopen was
                                // cancelled. finishClose runs here only when the cancel succeeded,
                                // and only after checking that the session is already released.
                                val reopenCancelled = camera.reopenTracker.cancel()
                                camera.setState(CameraImpl.InternalState.CLOSING)
                                if (reopenCancelled) {
                                    Preconditions.checkState(camera.isSessionReleased(), null)
                                    camera.finishClose()
                                    return
                                }
                                return
                            }
                            CameraImpl.InternalState.OPENED, CameraImpl.InternalState.CONFIGURED -> {
                                // An open or configured camera is marked CLOSING before closeNow,
                                // so the state already reads CLOSING while the close runs.
                                camera.setState(CameraImpl.InternalState.CLOSING)
                                camera.closeNow()
                                return
                            }
                            else -> {
                                // Every other state, CLOSING included, just logs the ignored close
                                // and keeps its state.
                                camera.debugLog("close() ignored due to being in state: " + camera.state, null)
                                return
                            }
                        }
                    } else {
                        // Some use cases are still attached, so the camera is opened if needed and
                        // the session reset. A capture session is opened only when the state is
                        // already OPENED.
                        camera.openIfNeeded()
                        camera.resetSession()
                        if (camera.state === CameraImpl.InternalState.OPENED) {
                            camera.openCaptureSession()
                        }
                    }
                }
                return
            }
            18 -> {
                val useCaseName = payload as String?
                val camera = target as CameraImpl
                camera.debugLog("Use case $useCaseName INACTIVE", null)
                val attachInfos = camera.attachState.attachInfos
                // The use case is marked inactive. Its entry is removed only when it is also no
                // longer attached, so an attached but inactive use case keeps its entry.
                if (attachInfos.containsKey(useCaseName)) {
                    val attachInfo = attachInfos[useCaseName]
                    attachInfo!!.active = false
                    if (!attachInfo.attached) {
                        attachInfos.remove(useCaseName)
                    }
                }
                // openIfNeeded runs even when the name had no entry.
                camera.openIfNeeded()
                return
            }
            19 -> {
                val session = payload as SessionHandle?
                val synchronizedSession = target as SynchronizedSession
                // requireNonNull makes a missing state callback fail with NullPointerException
                // before any call.
                Objects.requireNonNull(synchronizedSession.stateCallback)
                synchronizedSession.stateCallback.onSessionFinished(session)
                return
            }
            20 -> {
                val cameraCaptureSession = payload as CameraCaptureSession
                val executorCallback = target as SessionCallbacks.ExecutorCallback
                val callback = executorCallback.callback
                // Passes the closed session on to the callback wrapped by the executor callback.
                callback.onClosed(cameraCaptureSession)
                return
            }
            else -> {
                // Reached for any kind outside 0 to 20. It reports the non-null device to the
                // state holder's callback as disconnected.
                val cameraDevice = payload as CameraDevice
                val stateHolder = target as CameraDeviceCompat.CameraStateHolder
                val callback = stateHolder.callback
                callback.onDisconnected(cameraDevice)
                return
            }
        }
    }

}
