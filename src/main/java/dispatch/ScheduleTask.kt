/*
 * Runs as a lock-guarded section: it stores the event for its context, then schedules a job for
 * that context, and returns null as the section's result.
 */
package dispatch

import locking.LockGuard
import transport.RequestParams
import transport.SchedulingConfig

/** Stores a prepared event and schedules the first upload attempt for its context. */
class ScheduleTask(
    private val scheduler: EventScheduler,
    private val params: RequestParams,
    private val event: SchedulingConfig,
) : LockGuard.Section {
    override fun execute(): Any? {
        scheduler.store.persist(params, event)
        scheduler.jobs.schedule(params, 1)
        return null
    }
}
