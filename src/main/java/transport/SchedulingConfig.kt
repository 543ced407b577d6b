package transport

/** A transport event: its name and payload. */
data class SchedulingConfig(val name: String, val payload: String)
