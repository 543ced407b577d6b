/*
 * Single-method interface, so callers can pass a lambda as the callback.
 */
package transport

/** Told when an event is scheduled: a null error on success, else what stopped it. */
fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
