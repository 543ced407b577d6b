/*
 * Each timer tick snapshots a live activity's view tree as JSON and hands the tree and the indexer
 * to a background task. create builds a POST of such a tree to the app's app_indexing edge. The
 * activity is held weakly, so a tick after it has been collected does nothing.
 */
package app.indexing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bridge.ResultTaskRunnable
import app.graph.AccessToken
import app.sdk.ApiRequest
import app.sdk.SdkRuntime
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

// Sends the view tree of an activity to the graph endpoint for indexing.
class ViewIndexer(activity: Activity) {
    private val activityRef = WeakReference(activity)

    @JvmField
    var timer: Timer? = null

    // Digest of the last tree that was sent.
    @JvmField
    var previousDigest: String? = null

    // Each tick reads the tree on the main thread and hands it on for sending.
    class TimerTaskCompat(private val indexer: ViewIndexer) : TimerTask() {
        override fun run() {
            // TimerTask runs on the timer's thread, and views must be read on the main looper, so
            // the walk is posted there.
            Handler(Looper.getMainLooper()).post {
                val activity = indexer.activityRef.get() ?: return@post
                val tree = JSONObject().put("screenname", activity.localClassName)
                    .put("view", describe(activity.window.decorView.rootView)).toString()
                SdkRuntime.getExecutor().execute(ResultTaskRunnable(2, tree, indexer))
            }
        }

        private fun describe(view: View): JSONObject {
            // Each node records its class simple name and id. Text views add their text, and view
            // groups nest their children recursively, in child order.
            val json = JSONObject().put("classname", view.javaClass.simpleName).put("id", view.id)
            if (view is TextView) json.put("text", view.text.toString())
            if (view is ViewGroup) json.put("childviews", JSONArray((0 until view.childCount).map { describe(view.getChildAt(it)) }))
            return json
        }
    }

    // Sends the request; the digest is recorded only when the endpoint accepted the tree.
    fun processRequest(request: ApiRequest?, digest: String?) {
        // A null request, or a response with an error, leaves previousDigest unchanged, so that
        // tree counts as unsent.
        if (request != null && request.executeAndWait().error == null) previousDigest = digest
    }

    companion object RequestFactory {
        const val TAG = "ViewIndexer"

        @JvmStatic
        fun create(tree: String, accessToken: AccessToken?, applicationId: String): ApiRequest =
            ApiRequest.newPostRequest(accessToken, "$applicationId/app_indexing",
                JSONObject().put("tree", tree).put("platform", "android"), null)
    }
}
