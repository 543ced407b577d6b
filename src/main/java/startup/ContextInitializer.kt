package startup

import dispatch.EventScheduler
import jobs.JobScheduling

/** What it takes to reschedule uploads for every context that still has stored events. */
class ContextInitializer(val store: EventScheduler.Store, val scheduler: JobScheduling)
