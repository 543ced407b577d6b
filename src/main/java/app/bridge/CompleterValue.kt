package app.bridge

/** Failure handed to a capture completer in place of a result. */
class CompleterValue(message: String?, cause: Throwable?) : Exception(message, cause)
