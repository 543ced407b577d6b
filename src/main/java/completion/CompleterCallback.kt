/*
 * Bridges a coroutine Deferred to a CallbackToFutureAdapter completer by serving as the function
 * invoked with the task's completion cause.
 */
package completion

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** Completes [completer] the way [task] ended: with its value, cancelled, or with its failure. */
class CompleterCallback<T>(
    private val completer: CallbackToFutureAdapter.Completer<T>,
    private val task: Deferred<T>,
) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        when (cause) {
            // getCompleted throws while the task is still active, so this branch relies on being
            // invoked only after task has finished.
            null -> completer.set(task.getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
