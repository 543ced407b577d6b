/*
 * Runs two tasks through SerialExecutor over an executor that only queues them, checking that a
 * task that throws does not stop the next one.
 */
package example

import app.concurrent.SerialExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executor

// The README's example: SerialExecutor runs each task through CaptureTaskRunnable kind 14, which
// hands on to the next task even when one throws.
class ReadmeExampleTest {
    @Test
    fun serialExecutorKeepsGoingAfterAFailingTask() {
        val ran = ArrayList<String>()
        val queue = ArrayDeque<Runnable>()
        val executor = SerialExecutor(Executor { queue.add(it) })
        executor.execute { ran.add("first"); error("boom") }
        executor.execute { ran.add("second") }
        // runCatching swallows the boom, so the loop keeps draining whatever SerialExecutor queues
        // after the failure.
        while (queue.isNotEmpty()) runCatching { queue.removeFirst().run() }
        println("ran: $ran")
        assertEquals(listOf("first", "second"), ran)
    }
}
