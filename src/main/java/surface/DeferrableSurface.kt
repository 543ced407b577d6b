/*
 * Tracks a surface's closed flag and use count under one lock, and completes terminationFuture
 * exactly once, when the surface is both closed and unused. On creation it raises the global used
 * and total counters and logs them. It also registers the surface in
 * SurfaceRegistry.activeSurfaces and adds two listeners that run directly on whichever thread
 * completes the future. One of those listeners carries the stack trace captured at construction.
 */
package surface

import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.dispatch.CallbackHandler
import app.executor.DirectExecutor
import app.dispatch.TaskRunner
import camera.SurfaceRegistry
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.atomic.AtomicInteger
import tasks.ActivityTask

/** A surface that terminates once it is closed and no longer in use; live ones sit in [SurfaceRegistry]. */
class DeferrableSurface {
    /**
     * Guards closed, useCount and terminationCompleter.
     */
    @JvmField val lock = Any()
    @JvmField var terminationCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
    @JvmField var closed = false
    @JvmField var useCount = 0
    @JvmField val terminationFuture: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(CallbackHandler(this, 1))

    init {
        logCounts(USED_COUNT.incrementAndGet(), TOTAL_COUNT.incrementAndGet(), "Surface created")
        SurfaceRegistry.activeSurfaces.add(this)
        terminationFuture.addListener(ActivityTask(this, 15), DirectExecutor)
        // The stack trace is taken here, at construction, not when the future completes.
        terminationFuture.addListener(TaskRunner(2, this, Log.getStackTraceString(Exception())), DirectExecutor)
    }

    /** Closes the surface; it terminates now if unused, else when its last user lets go. */
    fun close() = release {
        // A second close changes nothing.
        if (closed) return@release false
        closed = true
        // Terminates now only if nothing uses the surface; otherwise the last decrementUseCount
        // does.
        useCount == 0
    }

    fun incrementUseCount() = synchronized(lock) { useCount++ }

    fun decrementUseCount() = release {
        check(useCount > 0) { "Decrementing use count occurs more times than incrementing" }
        // Example: two users then close leave useCount 2; the first decrement gives 1, the second
        // gives 0 and terminates. A third decrement throws IllegalStateException.
        --useCount == 0 && closed
    }

    // Completes the termination future once, when [terminates] says so under the lock.
    private inline fun release(terminates: () -> Boolean) {
        val completer = synchronized(lock) {
            // The completer is taken and nulled under the lock, so only one caller can get it and
            // the future is never completed twice.
            if (terminates()) terminationCompleter.also { terminationCompleter = null } else null
        }
        // Completed outside the lock, so the direct-executor listeners do not run while it is
        // held.
        completer?.set(null)
    }

    fun logCounts(used: Int, total: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$used]($this)")
    }

    companion object {
        @JvmField val USED_COUNT = AtomicInteger()
        @JvmField val TOTAL_COUNT = AtomicInteger()
    }
}
