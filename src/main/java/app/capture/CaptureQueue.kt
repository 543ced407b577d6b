/*
 * A single mutable list of in-flight capture request states, with no synchronization.
 */
package app.capture

// Capture requests not yet finished; each is removed when its final result is out.
class CaptureQueue {
    @JvmField val pendingRequests = ArrayList<CaptureRequestState>()
}
