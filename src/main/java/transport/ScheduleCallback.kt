package transport

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
