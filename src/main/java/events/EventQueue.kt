/*
 * Collects app events per access token and app id and flushes them as one batch of POST requests,
 * one request per pair, run on the app executor. A timed flush runs flushRunnable, and every flush
 * first cancels any pending timer, so an explicit flush replaces a scheduled one. EventCollection
 * guards its map with its own monitor, and drain empties it in one step.
 */
package events

import app.graph.AccessToken
import app.sdk.ApiRequest
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import org.json.JSONArray
import org.json.JSONObject
import sdk.AppContext
import app.graph.RequestTask
import app.graph.RequestBatch

// App events waiting to be sent, by access token and app; all changes run on scheduler.
object EventQueue {
    const val flushThreshold = 100

    @JvmField
    val eventCollection = EventCollection()

    @JvmField
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @Volatile
    @JvmStatic
    var scheduledFlush: ScheduledFuture<*>? = null

    @JvmField
    val flushRunnable = Runnable {
        // Cleared before flushing so that flush does not cancel the future that is running this
        // very task.
        scheduledFlush = null
        flush(FlushReason.TIMER)
    }

    // Takes every queued event and posts each app's events to "<appId>/activities".
    @JvmStatic
    fun flush(reason: FlushReason) {
        // cancel(false) lets a timed flush that is already running finish instead of interrupting
        // it.
        scheduledFlush?.cancel(false)
        scheduledFlush = null
        val requests = eventCollection.drain().map { (pair, events) ->
            val params = JSONObject().put("event", "CUSTOM_APP_EVENTS").put("flush_reason", reason.name)
                .put("custom_events", JSONArray(events.map { it.json }))
            // A pair without an access token posts with a null token.
            ApiRequest.newPostRequest(pair.accessToken?.let(::AccessToken), pair.applicationId + "/activities", params, null)
        }
        // When nothing was queued, no request batch is sent.
        if (requests.isNotEmpty()) RequestTask(RequestBatch(requests)).executeOnExecutor(AppContext.getExecutor())
    }

    class EventCollection {
        private val states = LinkedHashMap<AccessTokenAppIdPair, State>()

        @Synchronized
        fun stateFor(pair: AccessTokenAppIdPair): State? = states.getOrPut(pair) { State() }

        @Synchronized
        fun eventCount() = states.values.sumOf { it.events.size }

        @Synchronized
        fun drain(): Map<AccessTokenAppIdPair, List<AppEvent>> =
            states.mapValues { it.value.events.toList() }.filterValues { it.isNotEmpty() }.also { states.clear() }
    }

    class State {
        @JvmField
        val events = ArrayList<AppEvent>()

        fun addEvent(event: AppEvent) = events.add(event)
    }
}
