/*
 * Robolectric tests for the recording pipeline, running its runnables directly on a same-thread
 * executor so every effect is visible as soon as run() returns. Each runnable is chosen by an
 * integer kind plus its target, and the tests pin down what each kind does to the recorder, the
 * encoder input, the audio source and their futures. The encoder helper registers a fake AVC codec
 * and, when asked, configures and starts it so input buffers can be served.
 */
package app.video

import android.graphics.SurfaceTexture
import android.media.*
import android.os.Looper
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import app.audio.AudioSourceException
import app.bridge.*
import app.buffer.BufferProvider.State.*
import app.cameraimpl.Observable
import app.dispatch.TaskRunner
import app.dispatch2.DispatchHandler
import app.encoder.*
import app.media.OutputConfig
import app.video.VideoRecorder.State.*
import app.video.VideoSource.State as Source
import audio.*
import encoder.InputBuffer
import java.util.concurrent.*
import java.util.function.Consumer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import tasks.ActivityTask
import video.RecorderCallback

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * Runs each task on the calling thread, so callbacks have already fired when the triggering
     * call returns.
     */
    private val direct = Executor { it.run() }
    private var config: OutputConfig? = null

    private fun encoder(start: Boolean): Recorder {
        // Registers a fake 64x64 AVC encoder so createEncoderByType finds one.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
        val codec = MediaCodec.createEncoderByType("video/avc")
        // The third argument stores whatever OutputConfig the recorder reports in config, which
        // activeInputHandsOutBuffers reads.
        val encoder = Recorder(direct, codec, { config = it }, direct)
        if (start) {
            codec.configure(MediaFormat.createVideoFormat("video/avc", 64, 64), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            // Runs anything start posted to the main looper before the helper returns.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return encoder
    }

    @Test
    fun sourceStateChangesReachTheRecorder() {
        val recorder = VideoRecorder(direct)
        val events = ArrayList<RecordingEvent?>()
        val recording = VideoRecorder.ActiveRecording(direct, Consumer { events.add(it) })
        recorder.apply { activeOutput = recording; activeRecording = recording }
        // With a recording attached, INACTIVE finalizes it and emits exactly one event carrying
        // error 4.
        ResultTaskRunnable(3, recorder, Source.INACTIVE).run()
        assertTrue(recorder.sourceInactive && recording.isFinalized())
        assertEquals(4, events.single()!!.error)
        // With the recording already finalized, streaming then going inactive again leaves
        // sourceInactive false and the state CONFIGURING.
        ResultTaskRunnable(3, recorder, Source.ACTIVE_STREAMING).run()
        ResultTaskRunnable(3, recorder, Source.INACTIVE).run()
        assertEquals(false to CONFIGURING, recorder.sourceInactive to recorder.state)
        // A pending timeout future is cancelled when the source turns ACTIVE_NON_STREAMING while
        // an encoder is set.
        recorder.sourceTimeoutFuture = CompletableFuture<Unit>()
        recorder.videoEncoder = encoder(false)
        ResultTaskRunnable(3, recorder, Source.ACTIVE_NON_STREAMING).run()
        assertTrue(recorder.sourceTimeoutFuture!!.isCancelled)
        val surface = Surface(SurfaceTexture(0))
        // Kind 5 on the surface holder hands the new Surface to the recorder.
        ResultTaskRunnable(5, VideoSurfaceHolder(VideoSurfaceHolder.CallbackHolder(recorder)), surface).run()
        assertSame(surface, recorder.surface)
    }

    @Test
    fun activeInputHandsOutBuffers() {
        val input = Recorder.Input(encoder(true))
        // Wrapping a started encoder has already reported an OutputConfig of kind 5.
        assertEquals(5, config!!.kind)
        // While the input is not ACTIVE a buffer request fails with this message, seen as the
        // ExecutionException's cause.
        val refused = assertThrows(ExecutionException::class.java) { getFuture<Any?>(DispatchHandler(input, 3)).get() }
        assertEquals("BufferProvider is not active.", refused.cause!!.message)
        input.state = ACTIVE
        // Once ACTIVE the same request yields an InputBuffer and leaves no pending future behind.
        assertTrue(getFuture<Any?>(DispatchHandler(input, 3)).get() is InputBuffer)
        assertTrue(input.pendingFutures.isEmpty())
    }

    @Test
    fun withdrawnBufferRequestsEnd() {
        val encoder = encoder(false)
        val input = Recorder.Input(encoder)
        val pending = encoder.acquireInputBuffer()
        // On an unstarted encoder, kind 7 cancels the pending buffer future and clears the
        // encoder's completers.
        TaskRunner(7, input, pending).run()
        assertTrue(pending.isCancelled && encoder.completers.isEmpty())
        val waiting = encoder.acquireInputBuffer()
        // Kind 4 with a fresh recorder cancels a buffer request still waiting on the encoder.
        EventTaskRunnable(4, VideoRecorder(direct), encoder).run()
        assertTrue(waiting.isCancelled)
        val served = encoder(true).acquireInputBuffer()
        TaskRunner(7, input, served).run()
        // On a started encoder the buffer is actually served, and cancelling the delivered buffer
        // returns false.
        assertFalse(served.get().cancel())
        val observer = object : Observable.Observer<Any?> {
            override fun onNewData(value: Any?) = Unit
            override fun onError(t: Throwable) = Unit
        }
        input.observers[observer] = direct
        // Kind 13 removes the given observer from the input's observer map.
        CaptureTaskRunnable(13, input, observer).run()
        assertTrue(input.observers.isEmpty())
    }

    @Test
    fun onlyAudioSourceErrorsAreForwarded() {
        val (errors, error) = ArrayList<Throwable>() to AudioSourceException("mic lost")
        // Only the AudioSourceException reaches the consumer; the IllegalStateException is
        // dropped.
        for (e in listOf(IllegalStateException(), error)) CaptureTaskRunnable(8, VideoRecorder.CaptureCallback(Consumer { errors.add(it) }), e).run()
        assertEquals(listOf(error), errors)
    }

    @Test
    fun codecErrorsFailAnActiveRecorder() {
        val recorder = VideoRecorder(direct)
        // CodecException has no public constructor, so its three-argument one is opened by
        // reflection; the code 1 passed here is later read back as errorCode.
        val error = MediaCodec.CodecException::class.java.declaredConstructors.first { it.parameterCount == 3 }.run { isAccessible = true; newInstance(1, 0, "boom") }
        // A codec error while CONFIGURING leaves the state alone; the same error while RECORDING
        // moves it to ERROR with code 1.
        TaskRunnable(7, RecorderCallback(recorder), error).run()
        assertEquals(CONFIGURING, recorder.state)
        recorder.state = RECORDING
        TaskRunnable(7, RecorderCallback(recorder), error).run()
        assertEquals(ERROR to 1, recorder.state to recorder.errorCode)
    }

    @Test
    fun audioIsCapturedWhileStartedAndActive() {
        val record = AudioRecord(1, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024)
        val source = AudioSource(AudioRecorder(record))
        source.changeState(AudioSource.State.STARTED)
        // With the source STARTED, kind 5 and buffer state ACTIVE start the AudioRecord.
        TaskRunner(5, source, ACTIVE).run()
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, record.recordingState)
        // ActivityTask kind 5 stops capture and puts the source back to CONFIGURED.
        ActivityTask(source, 5).run()
        assertEquals(AudioSource.State.CONFIGURED to AudioRecord.RECORDSTATE_STOPPED, source.state to record.recordingState)
        source.changeState(AudioSource.State.RELEASED)
        // Once the source is RELEASED, the same kind 5 step fails an assertion.
        assertThrows(AssertionError::class.java) { TaskRunner(5, source, INACTIVE).run() }
        record.startRecording()
        // ActivityTask kind 6 on a recorder wrapper stops a record that was started directly.
        ActivityTask(AudioRecorder(record), 6).run()
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.recordingState)
    }
}
