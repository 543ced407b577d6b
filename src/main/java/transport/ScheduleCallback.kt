package transport

/** Told when an event is scheduled; DispatchTask 0 does not keep it. */
interface ScheduleCallback
