/*
 * Shares one two-thread pool; background() returns that same executor on every call.
 */
package tasks

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object TaskExecutors {
    private val background: Executor = Executors.newFixedThreadPool(2)

    @JvmStatic
    fun background() = background
}
