/*
 * When input finishes, its outcome is mapped onto the completer. A value is set as is and a
 * cancellation cancels the completer. A failure is set as the ExecutionException's cause, or as
 * the exception itself if it has no cause.
 */
package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import app.executor.DirectExecutor

object FutureChains {
    /**
     * Completes [completer] with [input]'s outcome, on [executor]. With [cancelInput], cancelling
     * the completer's future cancels [input] too.
     */
    @Suppress("UNCHECKED_CAST")
    fun propagate(cancelInput: Boolean, input: ListenableFuture<*>, completer: CallbackToFutureAdapter.Completer<*>, executor: Executor) {
        completer as CallbackToFutureAdapter.Completer<Any?>
        input.addListener({
            try {
                // input is already done when the listener runs, so get returns without blocking.
                completer.set(input.get())
            } catch (e: CancellationException) {
                completer.setCancelled()
            } catch (e: ExecutionException) {
                completer.setException(e.cause ?: e)
            }
        }, executor)
        if (cancelInput) completer.addCancellationListener({ input.cancel(true) }, DirectExecutor)
    }
}
