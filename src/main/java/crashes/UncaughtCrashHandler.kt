/*
 * As an uncaught-exception handler, it saves a report holding the stack trace and the time in
 * epoch seconds, then passes the exception on to the handler it was built with.
 */
package crashes

import shieldreports.CrashFiles
import shieldreports.CrashShieldReport

// Saves a crash report for every uncaught exception, then hands it to the previous handler.
class UncaughtCrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        CrashShieldReport("crash", e.stackTraceToString(), System.currentTimeMillis() / 1000).save()
        // With no previous handler the exception goes no further than the saved report.
        previous?.uncaughtException(thread, e)
    }

    companion object {
        @JvmField
        val lock = Any()

        @Volatile
        @JvmStatic
        var instance: UncaughtCrashHandler? = null

        @JvmStatic
        fun sendStoredReports() = CrashFiles.upload("crash")
    }
}
