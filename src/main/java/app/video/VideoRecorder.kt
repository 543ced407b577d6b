/*
 * Keeps a video recorder's state machine and the recordings bound to it, all to be touched from
 * the sequential executor. onError stores the code, moves to ERROR and ends the in-progress
 * recording through finalizeRecording. finalizeRecording marks a recording finalized, clears
 * whichever of activeRecording and activeOutput hold that exact object, and posts the event to the
 * recording's own executor. reset returns to CONFIGURING with both recording slots and the
 * source-inactive flag cleared, releasing the encoder only on request. The companion and
 * EncoderRunnable wrap single encoder calls for callers.
 */
package app.video

import android.view.Surface
import app.audio.AudioSourceException
import app.bridge.EventTaskRunnable
import app.bridge.Logger
import app.cameraimpl.Observable
import app.encoder.Recorder
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.function.Consumer

/** Video recorder; its state is only touched on [sequentialExecutor]. */
class VideoRecorder(val sequentialExecutor: Executor) : VideoOutput {
    enum class State { CONFIGURING, PENDING_RECORDING, PENDING_PAUSED, IDLING, RECORDING, PAUSED, STOPPING, RESETTING, ERROR }

    /**
     * Starts in CONFIGURING, the same state reset returns to.
     */
    var state = State.CONFIGURING
    /**
     * Holds the code of the latest onError; reset leaves it untouched.
     */
    var errorCode = 0
    var videoSourceState: VideoSource.State? = null
    // Recording that owns the output; activeRecording is the one in progress.
    var activeOutput: ActiveRecording? = null
    var activeRecording: ActiveRecording? = null
    // Set when the source went inactive under an active output; the recorder resets before reuse.
    var sourceInactive = false
    var sourceTimeoutFuture: Future<*>? = null
    var videoEncoder: Recorder? = null
    var surface: Surface? = null

    fun onSurfaceUpdated(surface: Surface?) {
        this.surface = surface
    }

    /** Back to CONFIGURING with no recording; the encoder is released only if asked. */
    fun reset(releaseEncoder: Boolean) {
        // With false the encoder instance survives the reset and stays set for the next
        // configuration.
        if (releaseEncoder) {
            videoEncoder?.release()
            videoEncoder = null
        }
        activeOutput = null
        activeRecording = null
        // Cleared together with both recording slots, since the flag only has meaning while an
        // output is active.
        sourceInactive = false
        state = State.CONFIGURING
    }

    /** Ends [recording] once, telling its listener the error code (0 for none) and cause. */
    fun finalizeRecording(recording: ActiveRecording?, error: Int, cause: Throwable?) {
        // The finalized flag makes this idempotent: a second call for the same recording posts no
        // second event.
        if (recording == null || recording.isFinalized()) return
        recording.finalized = true
        // Identity checks: only a slot holding this exact recording is cleared, and a different
        // recording in either slot is kept.
        if (activeRecording === recording) activeRecording = null
        if (activeOutput === recording) activeOutput = null
        // The listener runs on the recording's executor rather than the recorder's, so it may run
        // after this method has returned.
        recording.executor.execute(EventTaskRunnable(5, recording, RecordingEvent(error, cause)))
    }

    fun onError(code: Int, message: String?, cause: Throwable?) {
        Logger.error("Recorder", "Encountered error $code: $message", cause)
        errorCode = code
        state = State.ERROR
        // Only activeRecording is finalized here; a recording held only in activeOutput is not
        // ended by onError.
        finalizeRecording(activeRecording, code, cause)
    }

    /**
     * Finalized at most once, through finalizeRecording; the listener then receives a
     * RecordingEvent on executor.
     */
    class ActiveRecording(val executor: Executor, private val listener: Consumer<RecordingEvent?>) {
        internal var finalized = false

        fun isFinalized() = finalized

        fun eventListener() = listener
    }

    /** Audio source callback; audio source failures go to [errorConsumer]. */
    class CaptureCallback(@JvmField val errorConsumer: Consumer<in AudioSourceException>)

    companion object {
        @JvmStatic
        fun notifyEncoder(encoder: Recorder) = encoder.signalSourceStopped()
    }
}

/** Output that video frames are recorded to. */
interface VideoOutput {
    /** Observer of the output's stream information. */
    interface ResultCallback : Observable.Observer<Any?>
}

/** Callback of a capture stream, kept in a session config. */
interface StreamCallback

/** Event of a recording, sent to its listener; [error] 0 means none. */
class RecordingEvent(val error: Int, val cause: Throwable?)

interface VideoSource {
    enum class State { INACTIVE, ACTIVE_STREAMING, ACTIVE_NON_STREAMING }
}

/** Surface update listener whose [callbackHolder] carries the recorder as its target. */
class VideoSurfaceHolder(val callbackHolder: CallbackHolder) {
    class CallbackHolder(val target: Any?)
}

/** Posts [encoder] work; kind 0 releases the encoder. */
class EncoderRunnable(private val encoder: Recorder?, private val kind: Int) : Runnable {
    /**
     * Any kind other than 0 does nothing, and a null encoder is skipped.
     */
    override fun run() {
        if (kind == 0) encoder?.release()
    }
}
