/*
 * Builds an event's JSON at construction: its name, the log time in epoch seconds, and each
 * parameter value as a string.
 */
package events

import android.os.Bundle
import org.json.JSONObject

// One app event: its name and parameters as the JSON that is posted.
class AppEvent(val name: String, parameters: Bundle?) {
    val json: JSONObject = JSONObject().put("_eventName", name).put("_logTime", System.currentTimeMillis() / 1000)

    init {
        // JSONObject.put with a null value removes the key, so parameters whose value is null are
        // left out.
        parameters?.keySet()?.forEach { json.put(it, parameters.get(it)?.toString()) }
    }
}
