/*
 * Ties backends by name, a lock guard, an in-memory event store and job scheduling together;
 * ScheduleTask uses these to persist an event and schedule its upload. Store keeps events per
 * context in insertion order and hands out copies, so callers never hold its live lists.
 */
package dispatch

import jobs.JobScheduling
import locking.LockGuard
import transport.RequestParams
import transport.SchedulingConfig
import java.util.logging.Logger

/** Schedules transport events on the backends in [registry], keyed by backend name. */
class EventScheduler(
    val registry: Map<String, Backend>,
    val guard: LockGuard,
    val store: Store,
    val jobs: JobScheduling,
) {
    /** Sends events of its contexts; prepares each event before it is stored. */
    fun interface Backend {
        fun prepare(event: SchedulingConfig): SchedulingConfig
    }

    /** Events waiting to be uploaded, per context. */
    class Store {
        private val events = LinkedHashMap<RequestParams, MutableList<SchedulingConfig>>()

        @Synchronized
        fun persist(context: RequestParams, event: SchedulingConfig) {
            // The first event of a context creates its list; later ones append in arrival order.
            events.getOrPut(context) { ArrayList() }.add(event)
        }

        @Synchronized
        fun loadActiveContexts(): List<RequestParams> = events.keys.toList()

        @Synchronized
        fun fetch(context: RequestParams): List<SchedulingConfig> = events[context].orEmpty().toList()
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("EventScheduler")
    }
}
