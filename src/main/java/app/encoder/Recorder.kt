/*
 * Hands codec input buffers to waiting requests, taking both oldest first. The codec callback
 * posts each free buffer index to mExecutor, where match pairs it with the oldest completer, and
 * acquireInputBuffer queues a completer and tries a match straight away. A codec error fails every
 * waiting request, release cancels them, and output buffers go back to the codec unread.
 */
package app.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.CaptureTaskRunnable
import app.bridge.EventTaskRunnable
import app.buffer.BufferProvider
import app.cameraimpl.Observable
import com.google.common.util.concurrent.ListenableFuture
import encoder.InputBuffer
import java.util.concurrent.Executor

/**
 * Encoder around an asynchronous MediaCodec (built before the codec is configured). Buffer
 * requests wait in [completers] and are served in order as the codec frees input buffers; its
 * state is only touched on [mExecutor].
 */
class Recorder(
    @JvmField val mExecutor: Executor,
    private val codec: MediaCodec,
    callback: EncoderCallback,
    callbackExecutor: Executor,
) {
    val tag = "Encoder"
    val executor: Executor get() = mExecutor
    val completers = ArrayDeque<CallbackToFutureAdapter.Completer<InputBuffer>>()
    /**
     * Input-buffer indexes the codec has offered that no request has taken yet, oldest first.
     */
    private val freeIndexes = ArrayDeque<Int>()

    init {
        codec.setCallback(object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(c: MediaCodec, index: Int) =
                mExecutor.execute { freeIndexes.add(index); match() }

            // Output is dropped: each buffer goes straight back to the codec without rendering.
            override fun onOutputBufferAvailable(c: MediaCodec, index: Int, info: MediaCodec.BufferInfo) =
                c.releaseOutputBuffer(index, false)

            // Fails every waiting request with the codec's exception, draining the queue oldest
            // first.
            override fun onError(c: MediaCodec, e: MediaCodec.CodecException) =
                mExecutor.execute { while (completers.isNotEmpty()) completers.removeFirst().setException(e) }

            // Unlike the other events, this one goes to callbackExecutor, packed with the
            // EncoderCallback and the format into an EventTaskRunnable.
            override fun onOutputFormatChanged(c: MediaCodec, format: MediaFormat) =
                callbackExecutor.execute(EventTaskRunnable(10, callback, format))
        })
    }

    /** Future of the next free input buffer; cancelling it withdraws the request. */
    fun acquireInputBuffer(): ListenableFuture<InputBuffer> = CallbackToFutureAdapter.getFuture { c ->
        completers.add(c)
        // The cancellation listener runs on mExecutor, the same executor that match and the codec
        // events use.
        c.addCancellationListener(CaptureTaskRunnable(12, this, c), mExecutor)
        match()
        "acquireInputBuffer"
    }

    /**
     * Pairs the oldest request with the oldest free index until one queue runs out. With indexes 4
     * and 7 free and two requests waiting, the first request gets buffer 4 and the second gets
     * buffer 7.
     */
    private fun match() {
        while (completers.isNotEmpty() && freeIndexes.isNotEmpty()) {
            val index = freeIndexes.removeFirst()
            // A request cancelled meanwhile leaves the buffer free for the next one.
            if (!completers.removeFirst().set(InputBuffer(codec, index))) freeIndexes.addFirst(index)
        }
    }

    /** Tells a surface-fed codec that no more frames will come. */
    fun signalSourceStopped() = codec.signalEndOfInputStream()

    /** Releases the codec; waiting buffer requests are cancelled. */
    fun release() {
        codec.release()
        while (completers.isNotEmpty()) completers.removeFirst().setCancelled()
    }

    open class BufferAcquirer(@JvmField val mRecorder: Recorder)

    interface InputHandler {
        val recorder: Recorder
    }

    /** Buffer input of the encoder; buffers are handed out only while [state] is ACTIVE. */
    class Input(encoder: Recorder) : BufferAcquirer(encoder), InputHandler, BufferProvider {
        var state = BufferProvider.State.INACTIVE
        val pendingFutures = HashSet<ListenableFuture<InputBuffer>>()
        val observers = LinkedHashMap<Observable.Observer<*>, Executor>()
        override val recorder get() = mRecorder
    }
}
