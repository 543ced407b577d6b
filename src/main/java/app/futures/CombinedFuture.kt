/*
 * Counts down as inputs succeed. The last success sets the result to every input's value in list
 * order, and an empty list resolves at once to an empty result. Listeners run on whichever thread
 * completes each input.
 */
package app.futures

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import app.executor.DirectExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * The results of [futures] as one list, in order. A failed input fails the whole; cancelling the
 * whole cancels every input.
 */
class CombinedFuture private constructor(
    private val futures: List<ListenableFuture<*>>,
    private val result: ResolvableFuture<List<Any?>>,
) : ListenableFuture<List<Any?>> by result {
    constructor(futures: List<ListenableFuture<*>>) : this(futures, ResolvableFuture.create())

    init {
        val left = AtomicInteger(futures.size)
        if (futures.isEmpty()) result.set(emptyList())
        for (f in futures) {
            f.addListener({
                try {
                    f.get()
                    if (left.decrementAndGet() == 0) result.set(futures.map { it.get() })
                } catch (e: Exception) {
                    // The first failure wins. An input's failure is unwrapped from its
                    // ExecutionException, and a cancelled input fails the whole with its
                    // CancellationException.
                    result.setException(e.cause ?: e)
                }
            }, DirectExecutor)
        }
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        val cancelled = result.cancel(mayInterruptIfRunning)
        futures.forEach { it.cancel(mayInterruptIfRunning) }
        return cancelled
    }
}
