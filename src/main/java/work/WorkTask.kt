/*
 * Dispatches on kind; only kind 3 acts, and other kinds do nothing.
 */
package work

import sync.PendingJob

// Background step selected by kind; 3 performs a pending job.
class WorkTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Throws ClassCastException unless target is a PendingJob.
            3 -> (target as PendingJob).perform()
        }
    }
}
