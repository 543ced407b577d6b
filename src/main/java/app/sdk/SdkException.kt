package app.sdk

// Error raised by the SDK's own checks and requests.
open class SdkException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
