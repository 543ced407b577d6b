/*
 * Runs one of fourteen small actions picked by kind, casting target and payload to what that
 * branch needs. Several branches change recorder or camera state: kind 3 reacts to video source
 * state changes, kind 10 obtains an encoder input buffer for a completer, and kind 12 links a
 * capture update future to one. Kind 2 checks against the indexer's previousDigest, which
 * CaptureTaskRunnable kind 7 clears before it starts its timer. Nothing in the runnable changes
 * between runs.
 */
package app.bridge

import android.content.Context
import android.hardware.camera2.CameraDevice
import android.view.Surface

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.appsflyer.internal.AFj1rSDK
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.`RemoteConfigKt$configUpdates$1$registration$1`

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin

import java.util.LinkedHashMap

import kotlin.text.Charsets

import events.AppEvent
import app.buffer.BufferProvider
import app.camera2.CaptureControl
import app.camera2.UpdateResolver
import app.cameraimpl.SessionConfig
import app.channels.UpdateSink
import app.compat.CameraDeviceCompat
import errors.ErrorReporter
import app.dispatch.TaskRunner
import app.encoder.Recorder
import app.executor.DirectExecutor
import app.futures.FutureChains
import app.graph.AccessToken
import sdk.AppContext
import app.hashing.HashUtils
import app.indexing.ViewIndexer
import app.messages.ImageAnalysisHandler
import app.ondevice.OnDeviceProcessor
import app.ondevice.OnDeviceTracker
import app.suggest.EventPredictor
import app.video.StreamCallback
import app.video.VideoRecorder
import app.video.VideoSource
import app.video.VideoSurfaceHolder

/**
 * The kind picks the branch and casts target and payload. Any kind above 12
 * reaches the else branch, which reports the device as opened.
 */
class ResultTaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val info = payload as TransformationInfo?
                val listener = target as SurfaceRequestHolder.TransformationListener
                listener.onTransformationInfo(info)
                return
            }
            1 -> {
                val linkedHashMap = payload as LinkedHashMap<*, *>
                val imageAnalysisHandler = target as ImageAnalysisHandler
                val eventSink = imageAnalysisHandler.eventSink
                // With no event sink attached, the map is dropped.
                if (eventSink != null) {
                    eventSink.success(linkedHashMap)
                }
                return
            }
            2 -> {
                val indexer = payload as ViewIndexer
                val tree = target as String
                if (!ErrorReporter.isDisabled(ViewIndexer::class.java)) {
                    try {
                        val hashUtils = HashUtils.INSTANCE
                        // The tree is hashed as UTF-8 bytes with MD5. A request is sent when the
                        // digest is null or differs from previousDigest, so an unchanged tree is
                        // skipped while a null digest is always sent.
                        val digest = HashUtils.hash("MD5", tree.toByteArray(Charsets.UTF_8))
                        val referenceDate = AccessToken.referenceDate
                        val accessToken = AccessToken.Factory.current()
                        if (digest == null || digest != indexer.previousDigest) {
                            val request = ViewIndexer.RequestFactory.create(tree, accessToken, AppContext.applicationId())
                            // The digest goes along with the request to processRequest.
                            indexer.processRequest(request, digest)
                        }
                        // Returns from inside the try, so any Throwable from hashing or from the
                        // request is reported and swallowed.
                        return
                    } catch (t: Throwable) {
                        ErrorReporter.handle(t, ViewIndexer::class.java)
                    }
                }
                return
            }
            3 -> {
                val state = payload as VideoSource.State?
                val recorder = target as VideoRecorder
                val previousState = recorder.videoSourceState
                // The new state is stored before the comparison, so the recorder keeps it even
                // when it equals the old state.
                recorder.videoSourceState = state
                if (previousState != state) {
                    Logger.debug("Recorder", "Video source has transitioned to state: $state")
                    if (state == VideoSource.State.INACTIVE) {
                        // INACTIVE with no active output resets the recorder. With an output,
                        // sourceInactive is set and the active recording is finalized with 4 if it
                        // isn't finalized yet.
                        if (recorder.activeOutput == null) {
                            recorder.reset(false)
                        } else {
                            recorder.sourceInactive = true
                            val recording = recorder.activeRecording
                            if (recording != null && !recording.isFinalized()) {
                                recorder.finalizeRecording(recorder.activeRecording, 4, null)
                            }
                        }
                    } else if (state == VideoSource.State.ACTIVE_NON_STREAMING) {
                        val future = recorder.sourceTimeoutFuture
                        // The encoder is notified only if this call cancelled a pending source
                        // timeout. cancel(false) returns false when the future has already
                        // finished or been cancelled, and then nothing else happens.
                        if (future != null && future.cancel(false)) {
                            val encoder = recorder.videoEncoder
                            if (encoder != null) {
                                VideoRecorder.notifyEncoder(encoder)
                            }
                        }
                    }
                    return
                }
                // A repeated state changes nothing beyond this log.
                Logger.debug("Recorder", "Video source transitions to the same state: $state")
                return
            }
            4 -> {
                val builder: SessionConfig.BaseBuilder = payload as SessionConfig.Builder
                val callback = target as StreamCallback
                // The callback is removed from both the capture builder's callbacks and the
                // session callbacks, so neither keeps it.
                builder.captureBuilder.callbacks.remove(callback)
                builder.sessionCallbacks.remove(callback)
                return
            }
            5 -> {
                val surface = payload as Surface?
                val callbackHolder = (target as VideoSurfaceHolder).callbackHolder
                // The holder's target is cast to VideoRecorder, so any other target type fails
                // here before the surface is passed on.
                val recorder = callbackHolder.target
                (recorder as VideoRecorder).onSurfaceUpdated(surface)
                return
            }
            6 -> {
                val event = payload as AppEvent
                val applicationId = target as String
                if (!ErrorReporter.isDisabled(OnDeviceTracker::class.java)) {
                    try {
                        val processor = OnDeviceProcessor.INSTANCE
                        // The single event is sent as a one-element list of CUSTOM_APP_EVENTS. The
                        // two nested guards let OnDeviceTracker or OnDeviceProcessor be disabled
                        // separately, and a failure is reported under the class whose guard caught
                        // it.
                        val list = listOf(event)
                        if (!ErrorReporter.isDisabled(OnDeviceProcessor::class.java)) {
                            try {
                                processor.sendEvents(OnDeviceProcessor.EventType.CUSTOM_APP_EVENTS, applicationId, list)
                            } catch (t: Throwable) {
                                ErrorReporter.handle(t, OnDeviceProcessor::class.java)
                            }
                        }
                        return
                    } catch (t: Throwable) {
                        ErrorReporter.handle(t, OnDeviceTracker::class.java)
                        return
                    }
                }
                return
            }
            7 -> {
                val queriedEvent = target as String
                val buttonText = payload as String
                val processedQueries = EventPredictor.processedQueries
                // The queried event and button text are processed with an empty float array.
                EventPredictor.Processor.process(queriedEvent, buttonText, FloatArray(0))
                return
            }
            8 -> {
                val context = payload as Context?
                val sdk = target as AFj1rSDK
                // The instance and the context, possibly null, go to AFj1rSDK.a.
                AFj1rSDK.a(sdk, context)
                return
            }
            9 -> {
                val configUpdate = payload as ConfigUpdate?
                val sink = target as UpdateSink?
                `RemoteConfigKt$configUpdates$1$registration$1`.a(sink, configUpdate)
                return
            }
            10 -> {
                val completer = payload as CallbackToFutureAdapter.Completer<Void?>

                val input = target as Recorder.Input
                val state = input.state
                // Only an ACTIVE input acquires a buffer. INACTIVE, or any other state, fails the
                // completer at once with an IllegalStateException that names the reason.
                if (state == BufferProvider.State.ACTIVE) {
                    val encoder = input.recorder
                    val bufferFuture = encoder.acquireInputBuffer()
                    // The buffer future's outcome is passed on to the completer.
                    FutureChains.propagate(
                        true,
                        bufferFuture,
                        completer,
                        DirectExecutor.instance()
                    )
                    // If the completer is cancelled, a TaskRunner of kind 7 runs with this input
                    // and the buffer future.
                    completer.addCancellationListener(
                        TaskRunner(
                            7,
                            input,
                            bufferFuture
                        ), DirectExecutor.instance()
                    )
                    // The buffer future stays in pendingFutures until it completes; a listener on
                    // the encoder's executor then removes it.
                    input.pendingFutures.add(bufferFuture)
                    bufferFuture.addListener(
                        { input.pendingFutures.remove(bufferFuture) },
                        encoder.executor
                    )
                } else if (state == BufferProvider.State.INACTIVE) {
                    completer.setException(IllegalStateException("BufferProvider is not active."))
                } else {
                    completer.setException(IllegalStateException("Unknown state: " + input.state))
                }
                return
            }
            11 -> {
                val source = payload as TaskCompletionSource<RemoteMessage?>
                val flutterFirebaseMessagingPlugin = target as FlutterFirebaseMessagingPlugin
                // The plugin and its completion source go to the static p.
                FlutterFirebaseMessagingPlugin.p(flutterFirebaseMessagingPlugin, source)
                return
            }
            12 -> {
                val completer = payload as CallbackToFutureAdapter.Completer<Void?>
                val control = target as CaptureControl
                // A fresh update id is taken first. The future built by UpdateResolver for that id
                // is then passed on to the completer.
                val updateId = control.nextUpdateId()

                FutureChains.propagate(
                    true,
                    CallbackToFutureAdapter.getFuture(UpdateResolver(control, updateId)),
                    completer,
                    DirectExecutor.instance()
                )
                return
            }
            else -> {
                val cameraDevice = payload as CameraDevice
                val stateHolder = target as CameraDeviceCompat.CameraStateHolder
                val callback = stateHolder.callback
                // The device must be non-null here, or the cast throws before onOpened is called.
                callback.onOpened(cameraDevice)
                return
            }
        }
    }

}
