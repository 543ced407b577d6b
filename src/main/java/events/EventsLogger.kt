/*
 * Holds a flush behavior, AUTO by default, readable from any thread.
 */
package events

object EventsLogger {
    const val TAG = "EventsLogger"

    object Settings {
        @Volatile
        var behavior = LoggerConfig.FlushBehavior.AUTO

        @JvmStatic
        fun flushBehavior() = behavior
    }
}
