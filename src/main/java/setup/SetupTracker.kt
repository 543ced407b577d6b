/*
 * Volatile setup-tracking flags and settings, so writes are visible to all threads.
 */
package setup

import org.json.JSONObject

// Setup tracking: on once settings for it have been received.
object SetupTracker {
    @Volatile
    @JvmStatic
    var settings: JSONObject? = null

    @Volatile
    @JvmStatic
    var enabled = false
}
