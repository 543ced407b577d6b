/*
 * Runs one deferred piece of work as a Runnable: kind picks the branch, and target and argument
 * are cast to the types that branch needs. Callers post instances to executors; for example,
 * CallbackHandler kind 0 posts kind 0 here to complete a capture-options completer. Branches
 * finish completers, forward results or events, record app events, check surface termination,
 * update audio provider state, release encoder input buffers or pass task sources to plugin
 * helpers. Only persistEvent catches every Throwable. Kind 1 catches selected failures and reports
 * them, and kind 2 turns a failed termination into a thrown exception.
 */
package app.dispatch

import android.hardware.camera2.CameraCaptureSession
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.ActionRunnable
import app.bridge.CompleterValue
import app.bridge.Logger
import app.dispatch2.CallbackRunnable
import app.dispatch2.ImageProcessor
import app.messages.ImageAnalysisHandler
import audio.AudioSource
import camera.CameraHandle
import channels.ResultBridge
import com.google.android.gms.tasks.TaskCompletionSource
import compat.CameraManagerWrapper
import app.compat.SessionCallbacks
import concurrent.ResultFuture
import errors.ErrorReporter
import app.buffer.BufferProvider
import encoder.InputBuffer
import app.encoder.Recorder
import events.AccessTokenAppIdPair
import events.AppEvent
import events.EventQueue
import events.EventsLogger
import events.FlushReason
import events.LoggerConfig
import executors.CameraExecutors
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import surface.DeferrableSurface
import app.util.Preconditions

// kind selects which task an instance runs on target with argument
class TaskRunner(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    /**
     * Records one event in the shared collection, then either arms a delayed flush or flushes at
     * once.
     */
    private fun persistEvent() {
        val accessTokenAppId = target as AccessTokenAppIdPair
        val appEvent = argument as AppEvent
        // When the error reporter marks EventQueue as crashing, the event is dropped without being
        // stored.
        if (ErrorReporter.isCrashing(EventQueue::class.java)) {
            return
        }
        try {
            val collection = EventQueue.eventCollection
            // Adds happen under the collection's lock; if stateFor returns null for this key, the
            // event is not stored.
            synchronized(collection) {
                val state = collection.stateFor(accessTokenAppId)
                if (state != null) {
                    state.addEvent(appEvent)
                }
            }
            when {
                // Explicit-only flushing, or a count at or below the threshold, only arms a timer.
                // If flushThreshold were 100, 100 events would schedule a flush and 101 would
                // flush now. A non-null scheduledFlush means one is already pending, so further
                // events within the 15 seconds add no timers.
                LoggerConfig.FlushBehavior.EXPLICIT_ONLY == EventsLogger.Settings.flushBehavior() ||
                        EventQueue.eventCollection.eventCount() <= EventQueue.flushThreshold -> {
                    if (EventQueue.scheduledFlush == null) {
                        EventQueue.scheduledFlush =
                            EventQueue.scheduler.schedule(EventQueue.flushRunnable, 15L, TimeUnit.SECONDS)
                    }
                }
                else -> {
                    EventQueue.flush(FlushReason.EVENT_THRESHOLD)
                }
            }
        } catch (e: Throwable) {
            // Any throwable, errors included, goes to the reporter instead of escaping to the
            // executor.
            ErrorReporter.handle(e, EventQueue::class.java)
        }
    }

    override fun run() {
        when (kind) {
            // Finishes the completer that CallbackHandler kind 0 posted along with this control.
            0 -> (target as CaptureOptionsControl).complete(argument as CallbackToFutureAdapter.Completer<Any?>)
            1 -> {
                val target = target as ImageProcessor
                val operation = argument as ImageProcessor.Request
                // The stage is taken before the try so every catch can report to it. Success
                // and failure are both delivered on the main thread.
                val stage = operation.callback()
                try {
                    // Without output options the result stays in memory, otherwise it is written
                    // to a file; the two successes are delivered by different runnable types.
                    if (stage.outputOptions == null) {
                        val result = target.processInMemory(operation)
                        CameraExecutors.mainThreadExecutor().execute(DispatchRunnable(2, stage, result))
                    } else {
                        val result = target.processToFile(operation)
                        CameraExecutors.mainThreadExecutor().execute(ActionRunnable(1, stage, result))
                    }
                } catch (exception: CompleterValue) {
                    CameraExecutors.mainThreadExecutor().execute(CallbackRunnable(0, stage, exception))
                } catch (out: OutOfMemoryError) {
                    // Low memory is wrapped in the same CompleterValue type, so the stage receives
                    // one kind of failure.
                    val exception =
                        CompleterValue("Processing failed due to low memory.", out)
                    CameraExecutors.mainThreadExecutor().execute(CallbackRunnable(0, stage, exception))
                } catch (error: RuntimeException) {
                    // Other runtime exceptions are wrapped the same way. Errors other than
                    // OutOfMemoryError are not caught and leave run.
                    val exception = CompleterValue("Processing failed.", error)
                    CameraExecutors.mainThreadExecutor().execute(CallbackRunnable(0, stage, exception))
                }
            }
            2 -> {
                val target = target as DeferrableSurface
                val argument = argument as String
                try {
                    // Blocks until the termination future resolves; on success the used count is
                    // decremented and logged together with the total.
                    target.terminationFuture.get()
                    target.logCounts(
                        DeferrableSurface.USED_COUNT.decrementAndGet(),
                        DeferrableSurface.TOTAL_COUNT.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    // argument is included in the log as the stack trace text.
                    Logger.error(
                        "DeferrableSurface",
                        "Unexpected surface termination for $target\nStack Trace:\n$argument"
                    )
                    // closed and useCount are read under the surface lock so the message shows one
                    // consistent state; the exception then leaves run.
                    synchronized(target.lock) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                target,
                                target.closed,
                                target.useCount
                            ), e
                        )
                    }
                }
            }
            3 -> {
                val target = target as ImageAnalysisHandler
                val argument = argument as LinkedHashMap<*, *>
                val sink = target.eventSink
                // With no eventSink the map is discarded.
                if (sink != null) {
                    sink.success(argument)
                }
            }
            4 -> persistEvent()
            5 -> {
                val target = target as AudioSource
                val state = target.state
                // CONFIGURED and STARTED apply a changed provider state, and RELEASED throws. Any
                // other state does nothing.
                if (state != AudioSource.State.CONFIGURED && state != AudioSource.State.STARTED) {
                    if (state == AudioSource.State.RELEASED) {
                        throw AssertionError("AudioSource is released")
                    }
                } else {
                    val providerState = argument as BufferProvider.State
                    // This is an identity check, so posting the state that is already current does
                    // nothing.
                    if (target.providerState !== providerState) {
                        target.applyProviderState(providerState)
                    }
                }
            }
            6 -> (target as ResultBridge.MainThreadResult).result.success(argument)
            7 -> {
                val target = target as Recorder.InputHandler
                val argument = argument as ResultFuture<*>
                // A successful cancel means the future had not produced a buffer, so there is
                // nothing to release.
                if (argument.cancel(true)) {
                    return
                }

                // A false cancel means the future has already finished, which checkState asserts,
                // so get does not block.
                Preconditions.checkState(argument.isDone, null)
                var cause: Exception
                try {
                    // A buffer that was obtained is cancelled. A failed, interrupted or
                    // already-cancelled future is only logged as a warning.
                    val buffer = argument.get() as InputBuffer
                    buffer.cancel()
                } catch (e: ExecutionException) {
                    cause = e
                    Logger.warn(
                        target.recorder.tag,
                        "Unable to cancel the input buffer: $cause"
                    )
                } catch (e: InterruptedException) {
                    cause = e
                    Logger.warn(
                        target.recorder.tag,
                        "Unable to cancel the input buffer: $cause"
                    )
                } catch (e: CancellationException) {
                    cause = e
                    Logger.warn(
                        target.recorder.tag,
                        "Unable to cancel the input buffer: $cause"
                    )
                }
            }
            // Kinds 8 to 11 pass their target and TaskCompletionSource unchanged to static plugin
            // helpers.
            8 -> {
                FlutterFirebaseAnalyticsPlugin.j(
                    target as FlutterFirebaseAnalyticsPlugin,
                    argument as TaskCompletionSource<*>
                )
            }
            9 -> {
                FlutterFirebaseCorePlugin.g(
                    target as FlutterFirebaseCorePlugin,
                    argument as TaskCompletionSource<Void?>
                )
            }
            10 -> {
                FlutterFirebaseMessagingPlugin.b(
                    target as MutableMap<*, *>,
                    argument as TaskCompletionSource<Void?>
                )
            }
            11 -> {
                FlutterFirebaseMessagingPlugin.i(
                    target as FlutterFirebaseMessagingPlugin,
                    argument as TaskCompletionSource<Void?>
                )
            }
            12 -> {
                val target = target as CameraHandle
                val useCase = target.pendingUseCase
                val completer = argument as CallbackToFutureAdapter.Completer<Any?>
                // With no pending use case the answer is false; otherwise it is whether the
                // registry holds that use case's id.
                if (useCase == null) completer.set(false)
                else {
                    val id = CameraHandle.useCaseId(useCase)
                    val value = target.useCaseRegistry.contains(id)
                    completer.set(value)
                }
            }
            13 -> {
                (target as SessionCallbacks.ExecutorCallback).callback.onConfigured(argument as CameraCaptureSession)
            }
            else -> {
                (target as CameraManagerWrapper.AvailabilityCallback).callback.onCameraAvailable(argument as String)
            }
        }
    }
}
