package startup

import dispatch.EventScheduler
import kotlinx.coroutines.Job

/** The event store and the session job that uploads from it. */
class ServiceHolder(val store: EventScheduler.Store, val session: Job)
