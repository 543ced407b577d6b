/*
 * Runs one of thirteen small actions picked by kind, with target and payload cast to the types
 * that kind needs. Most branches pass the payload straight to a listener, sink, observer or
 * executor held by the target. A few keep state: kind 2 updates the static lists in EventCache,
 * kind 3 registers a surface with a camera session, and kind 6 stores a one-time mark in shared
 * preferences. Kinds 0 to 11 have branches; any other value goes to the last branch, which
 * forwards a capture session to a compat callback.
 */
package app.bridge

import android.content.Context
import android.content.SharedPreferences
import android.hardware.camera2.CameraCaptureSession
import android.media.MediaFormat
import android.os.Bundle

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.`RemoteConfigKt$configUpdates$1$registration$1`
import com.tiktok.appevents.TTAppEventLogger

import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin

import java.util.LinkedHashMap

import app.buffer.BufferProvider
import app.cameraimpl.Observable
import app.channels.UpdateSink
import app.compat.SessionCallbackCompat
import app.compat.SessionCallbacks
import errors.ErrorReporter
import app.encoder.EncoderCallback
import app.encoder.Recorder
import app.events.EventCache
import app.media.OutputConfig
import app.messages.ImageAnalysisHandler
import app.ondevice.OnDeviceProcessor
import app.ondevice.OnDeviceTracker
import app.processing.CameraSession
import app.processing.CameraSurfaceHolder
import app.processing.OutputCloseListener
import app.video.EncoderRunnable
import app.video.RecordingEvent
import app.video.VideoRecorder

class EventTaskRunnable(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val request = payload as SurfaceRequestHolder?
                val provider = target as Preview.SurfaceProvider
                // The nullable cast lets a null request reach the provider.
                provider.onSurfaceRequested(request)
                return
            }
            1 -> {
                val linkedHashMap = payload as LinkedHashMap<*, *>
                val imageAnalysisHandler = target as ImageAnalysisHandler
                val eventSink = imageAnalysisHandler.eventSink
                // With no event sink attached, the map is dropped rather than kept.
                if (eventSink != null) {
                    eventSink.success(linkedHashMap)
                }
                return
            }
            2 -> {
                val processedEvents = payload as List<String>
                val eventId = target as Int?
                val excludedIds = EventCache.excludedIds
                // Events for an excluded id are dropped, and ids in neither list change nothing.
                if (!excludedIds.contains(eventId)) {
                    val trackedIds = EventCache.trackedIds
                    if (trackedIds.contains(eventId)) {
                        // A tracked id prepends its events to the pending list until flushCount
                        // reaches 5. After that, the next call clears the list, resets the count
                        // and drops its own events. Example: at flushCount 4 a call prepends and
                        // sets 5, and the following call clears everything and sets 0.
                        if (EventCache.flushCount >= 5) {
                            EventCache.pending().clear()
                            EventCache.flushCount = 0
                            return
                        }
                        EventCache.pending().addAll(0, processedEvents)
                        EventCache.flushCount++
                        return
                    }
                    return
                }
                return
            }
            3 -> {
                val output = payload as SurfaceOutput
                val session = target as CameraSession
                val executor = session.executor
                // The surface is fetched with a close listener bound to this session and output,
                // so the session is told when this output closes.
                val surface = output.getSurface(executor, OutputCloseListener(session, output))
                val surfaceHolder = session.surfaceHolder

                // The surface holder is checked as initialized and made current before its surface
                // map changes.
                surfaceHolder.checkInitialized(true)
                surfaceHolder.makeCurrent()
                val surfaces = surfaceHolder.surfaces
                // A new surface is mapped to the NO_SURFACE placeholder, and an existing entry is
                // left as it is.
                if (!surfaces.containsKey(surface)) {
                    surfaces.put(surface, CameraSurfaceHolder.NO_SURFACE)
                }

                // Records the output's surface on the session, replacing any earlier surface for
                // the same output.
                session.outputSurfaces[output] = surface
                return
            }
            4 -> {
                val encoder = payload as Recorder?
                val executor = (target as VideoRecorder).sequentialExecutor
                // The encoder is wrapped in an EncoderRunnable of kind 0 and handed to the
                // recorder's sequentialExecutor instead of running here.
                executor.execute(EncoderRunnable(encoder, 0))
                return
            }
            5 -> {
                val event = payload as RecordingEvent?
                val consumer = (target as VideoRecorder.ActiveRecording).eventListener()
                // The event, possibly null, goes to the active recording's event listener.
                consumer.accept(event)
                return
            }
            6 -> {
                val applicationId = payload as String
                val context = target as Context
                if (!ErrorReporter.isDisabled(OnDeviceTracker::class.java)) {
                    try {
                        val sharedPreferences: SharedPreferences =
                            context.getSharedPreferences("com.facebook.sdk.attributionTracking", Context.MODE_PRIVATE)
                        val key = "pingForOnDevice$applicationId"
                        // A missing key reads as 0, meaning no install ping has been stored for
                        // this application id. The key includes the id, so each id is tracked on
                        // its own.
                        if (sharedPreferences.getLong(key, 0L) == 0L) {
                            val processor = OnDeviceProcessor.INSTANCE
                            if (!ErrorReporter.isDisabled(OnDeviceProcessor::class.java)) {
                                try {
                                    // The install event is sent with an empty event list, and any
                                    // failure is reported and swallowed.
                                    processor.sendEvents(OnDeviceProcessor.EventType.MOBILE_APP_INSTALL, applicationId, emptyList())
                                } catch (t: Throwable) {
                                    ErrorReporter.handle(t, OnDeviceProcessor::class.java)
                                }
                            }
                            // The current time is stored even when sending was disabled or threw.
                            // So while the stored value stays, this branch never sends the install
                            // ping again for that id.
                            val edit = sharedPreferences.edit()
                            edit.putLong(key, System.currentTimeMillis())
                            edit.apply()
                        }
                    } catch (t: Throwable) {
                        ErrorReporter.handle(t, OnDeviceTracker::class.java)
                    }
                }
                return
            }
            7 -> {
                val configUpdate = payload as ConfigUpdate?
                val sink = target as UpdateSink?
                `RemoteConfigKt$configUpdates$1$registration$1`.a(sink, configUpdate)
                return
            }
            8 -> {
                val flushReason = payload as TTAppEventLogger.FlushReason?
                val logger = target as TTAppEventLogger?
                TTAppEventLogger.h(logger, flushReason)
                return
            }
            9 -> {
                val state = payload as BufferProvider.State?
                val observer = target as Observable.Observer<BufferProvider.State?>
                observer.onNewData(state)
                return
            }
            10 -> {
                val mediaFormat = payload as MediaFormat?
                val config = OutputConfig(mediaFormat, 5)
                val callback = target as EncoderCallback
                callback.onOutputConfig(config)
                return
            }
            11 -> {
                val source = payload as TaskCompletionSource<Bundle?>
                val flutterFirebaseAnalyticsPlugin = target as FlutterFirebaseAnalyticsPlugin
                // The plugin and its completion source go to the static g.
                FlutterFirebaseAnalyticsPlugin.g(flutterFirebaseAnalyticsPlugin, source)
                return
            }
            else -> {
                val cameraCaptureSession = payload as CameraCaptureSession?
                val executorCallback = target as SessionCallbacks.ExecutorCallback
                val callback = executorCallback.callback
                // Any kind outside 0 to 11 ends up here. The session, possibly null, is forwarded
                // through SessionCallbackCompat to the wrapped callback.
                SessionCallbackCompat.forward(callback, cameraCaptureSession)
                return
            }
        }
    }

}
