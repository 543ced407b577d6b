/*
 * Runs queued commands one after another on the underlying executor. execute wraps each command
 * with the shared Task, and it starts the chain only when no command is active.
 */
package app.concurrent

import app.bridge.CaptureTaskRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs tasks one at a time, in order, on [executor]. */
class SerialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null
    private val task = Task()

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(CaptureTaskRunnable(14, task, command))
        if (active == null) task.scheduleNext()
    }

    /** Hands the next queued task, if any, to the executor. */
    inner class Task {
        fun scheduleNext() {
            synchronized(this@SerialExecutor) {
                // Polling an empty queue leaves active null, so the next execute starts the chain
                // again.
                active = tasks.poll()
                active?.let { executor.execute(it) }
            }
        }
    }
}
