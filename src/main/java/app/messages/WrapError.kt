package app.messages

import android.util.Log

// Failure reply for a host call: [error class, message, details].
fun wrapError(exception: Throwable): List<Any?> = listOf(
    exception.javaClass.simpleName,
    exception.toString(),
    "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}"
)
