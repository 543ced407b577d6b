package app.audio

/** Failure of the audio source after it has started. */
class AudioSourceException(message: String?, cause: Throwable? = null) : Exception(message, cause)
