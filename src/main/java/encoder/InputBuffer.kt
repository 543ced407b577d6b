/*
 * Guards one codec input buffer so that only the first cancel hands it back to the codec.
 */
package encoder

import android.media.MediaCodec
import java.util.concurrent.atomic.AtomicBoolean

/** Input buffer [index] of [codec], handed to one producer until it is queued or cancelled. */
class InputBuffer(private val codec: MediaCodec, private val index: Int) {
    private val done = AtomicBoolean()

    /** Hands the buffer back to the codec empty; false if it was already queued or cancelled. */
    fun cancel(): Boolean {
        if (done.getAndSet(true)) return false
        // Queues zero bytes at offset 0 with time 0 and no flags, returning the index to the codec
        // unfilled.
        codec.queueInputBuffer(index, 0, 0, 0L, 0)
        return true
    }
}
