package transport

/** Context that transport events are stored and uploaded under; names the backend that sends them. */
data class RequestParams(val backendName: String)
