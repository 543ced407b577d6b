/*
 * Nothing is queued, so a task's exception reaches the caller of execute directly.
 */
package app.executor

import java.util.concurrent.Executor

/** Runs each task at once on the calling thread. */
object DirectExecutor : Executor {
    @JvmStatic
    fun instance(): Executor = this

    override fun execute(command: Runnable) = command.run()
}
