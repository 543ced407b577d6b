/*
 * Gives each session update a rising id and lets a future wait for a capture result tagged with at
 * least that id. A result tagged 5 completes the waits for 3 and 5, but not the one for 6.
 */
package app.camera2

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CopyOnWriteArrayList

/** Tags session updates with rising ids and tells waiters when a capture result carries one. */
class CaptureControl {
    private var updateId = 0L
    private val waits = CopyOnWriteArrayList<Pair<Long, CallbackToFutureAdapter.Completer<Void?>>>()

    @Synchronized
    fun nextUpdateId(): Long = ++updateId

    /** A capture result arrived tagged [tag]: every wait for an id up to it completes. */
    fun onCaptureResult(tag: Long) {
        // Only the caller whose remove succeeds sets the completer, so each wait completes once
        // even when results arrive concurrently.
        for (wait in waits) if (wait.first <= tag && waits.remove(wait)) wait.second.set(null)
    }

    internal fun await(id: Long, completer: CallbackToFutureAdapter.Completer<Void?>) {
        waits.add(id to completer)
    }
}

/** Completes once a capture result shows the session update [updateId] in effect. */
class UpdateResolver(private val control: CaptureControl, private val updateId: Long) :
    CallbackToFutureAdapter.Resolver<Void?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Void?>): Any {
        control.await(updateId, completer)
        return "waitForSessionUpdateId:$updateId"
    }
}
