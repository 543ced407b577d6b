/*
 * Finds stored report files in the "instrument" cache directory and posts the valid ones in one
 * batch.
 */
package shieldreports

import app.sdk.ApiRequest
import java.io.File
import org.json.JSONObject
import sdk.AppContext
import app.graph.RequestTask
import app.graph.RequestBatch

object CrashFiles {
    // The reports directory in the app's cache; null before the app context is set.
    @JvmStatic
    fun directory(): File? = try {
        // Creates the directory if needed; AppContext.get throws IllegalStateException before
        // initialization, which becomes null here.
        File(AppContext.get().cacheDir, "instrument").apply { mkdirs() }
    } catch (e: IllegalStateException) {
        null
    }

    // Posts every valid stored report of this type to "<appId>/instruments"; sent ones are deleted.
    @JvmStatic
    fun upload(type: String) {
        // A missing directory or a failed listing sends nothing.
        val files = directory()?.listFiles(CrashFileFilter(type)) ?: return
        // Invalid reports are skipped and left on disk; each valid one gets its own POST, and
        // ReportCallback deletes its file once the post succeeds.
        val requests = files.map { CrashShieldReport.fromFile(it) }.filter { it.isValid() }.map {
            ApiRequest.newPostRequest(null, AppContext.getApplicationId() + "/instruments",
                JSONObject().put(type + "_report", it.toString()), ReportCallback(it))
        }
        // No batch is started when no report is valid.
        if (requests.isNotEmpty()) RequestTask(RequestBatch(requests)).executeOnExecutor(AppContext.getExecutor())
    }
}
