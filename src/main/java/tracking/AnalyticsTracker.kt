/*
 * Process-wide singleton whose volatile flag shows whether tracking has started.
 */
package tracking

// Tracking of app activity, started once (see ReviewFlowCallback.startTracking).
object AnalyticsTracker {
    val instance: AnalyticsTracker get() = this

    @Volatile
    @JvmStatic
    var initialized = false
}
