package transport

/** A transport event: its name, payload and the metadata its backend adds when preparing it. */
data class SchedulingConfig(val name: String, val payload: String, val metadata: Map<String, String> = emptyMap())
