/*
 * Wraps a Runnable and flags, visibly across threads, when it has finished.
 */
package sync

// Work deferred to a background thread; done turns true once it has run.
class PendingJob(private val body: Runnable) {
    @Volatile
    var done = false

    fun perform() {
        body.run()
        // Set only after body returns, so a throwing body leaves done false.
        done = true
    }
}
