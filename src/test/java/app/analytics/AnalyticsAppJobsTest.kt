/*
 * Robolectric tests of the analytics client's start-up and stored state, settings and gatekeeper
 * loading, install publishing, request batches, input tracking and view indexing. setUp clears the
 * stub server's answers and call log. Any path a test doesn't answer therefore fails, and posts
 * counts only that test's POST requests.
 */
package app.analytics

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.bridge.CaptureTaskRunnable
import app.bridge.EventTaskRunnable
import app.bridge.ResultTaskRunnable
import app.codeless.InputTracker
import app.dispatch.DispatchRunnable
import app.graph.GraphServer
import app.graph.RequestBatch
import app.graph.RequestTask
import app.hashing.HashUtils
import app.indexing.ViewIndexer
import app.ondevice.OnDeviceProcessor
import app.platform.AppSettings
import app.platform.SettingsManager
import app.sdk.ApiRequest
import app.sdk.SdkRuntime
import events.AppEvent
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsAppJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it re-reads the call log on each use; only POST requests count.
     */
    private val posts get() = GraphServer.calls.filter { it.method == "POST" }

    @Before
    fun setUp() {
        SdkRuntime.initialize(app, "123") { it.run() }
        ApiRequest.baseUrl = GraphServer.start()
        GraphServer.answers.clear()
        GraphServer.calls.clear()
    }

    private fun prefs(name: String) = app.getSharedPreferences(name, 0)

    @Test
    fun clientStartsAndReadsBackItsStore() {
        val c = AnalyticsClient(app, "key")
        // Kind 0 starts the client with user u1, and its device id ends in R.
        AnalyticsTask(c, "u1", c, 0).run()
        assertTrue(c.initialized)
        assertTrue(c.deviceId!!.endsWith("R"))
        // The next client reads values written to the long store: opt_out 1 means opted out, the
        // session is 7, and the sequence number stays 0.
        prefs("analytics.long_store").edit().putLong("opt_out", 1).putLong("previous_session_id", 7).commit()
        val again = AnalyticsClient(app, "key")
        AnalyticsTask(again, null, again, 0).run()
        // The user and device ids carry over from the first client.
        assertEquals("u1", again.userId)
        assertEquals(c.deviceId, again.deviceId)
        assertTrue(again.optOut)
        assertEquals(7L, again.sessionId)
        assertEquals(0L, again.sequenceNumber)
    }

    @Test
    fun corruptStoreFailsStartAndClearsKey() {
        prefs("analytics.store").edit().putString("user_id", "u1").commit()
        // Storing sequence_number as a string in the store of longs makes start fail, which clears
        // the active key and the stored user id.
        prefs("analytics.long_store").edit().putString("sequence_number", "x").commit()
        val c = AnalyticsClient(app, "key")
        AnalyticsTask(c, null, c, 0).run()
        assertFalse(c.initialized)
        assertNull(c.activeKey)
        assertNull(c.store.getValue("store", "user_id"))
    }

    @Test
    fun settingsLoadStoresGatekeepersAndPublishesInstall() {
        GraphServer.answers["123"] = """{"sdk_update_message":"fresh"}"""
        GraphServer.answers["123/mobile_sdk_gk"] = """{"data":[{"gatekeepers":[{"key":"k1","value":true}]}]}"""
        GraphServer.answers["123/activities"] = "{}"
        // The cached settings say old while the stub answers fresh, so the update must win.
        prefs("com.facebook.internal.preferences.APP_SETTINGS").edit().putString("s", """{"sdk_update_message":"old"}""").commit()
        SettingsManager.warningLogged = false
        val seen = ArrayList<AppSettings?>()
        SettingsManager.settingsCallbacks.add { seen.add(it) }
        AnalyticsTask(app, "s", "123", 5).run()
        assertEquals(SettingsManager.LoadState.SUCCESS, SettingsManager.loadState.get())
        assertEquals("fresh", seen.single()!!.warningMessage)
        assertTrue(SettingsManager.warningLogged)
        assertTrue(prefs("com.facebook.internal.preferences.APP_SETTINGS").getString("s", "")!!.contains("fresh"))
        assertTrue(prefs("com.facebook.internal.preferences.APP_GATEKEEPERS")
            .getString("com.facebook.internal.APP_GATEKEEPERS.123", "")!!.contains("k1"))
        // Loading the settings also publishes the install, which is the single POST.
        assertEquals("123/activities", posts.single().path)
    }

    @Test
    fun settingsLoadFailsWithoutAnswer() {
        SettingsManager.settingsByApp.clear()
        // Nothing is cached for this key and the stub gives no answer, so loading ends in ERROR.
        AnalyticsTask(app, "none", "123", 5).run()
        assertEquals(SettingsManager.LoadState.ERROR, SettingsManager.loadState.get())
    }

    @Test
    fun installIsPublishedOnceAndRetriedAfterFailure() {
        DispatchRunnable(6, app, "123").run()
        // The first post fails without an answer, so no ping time is stored and the install stays
        // unpublished.
        assertEquals(0L, prefs("com.facebook.sdk.attributionTracking").getLong("ping123", 0))
        GraphServer.answers["123/activities"] = "{}"
        DispatchRunnable(6, app, "123").run()
        DispatchRunnable(6, app, "123").run()
        // The second run posts and records the ping, and the third finds it and posts nothing,
        // giving two posts in all.
        assertEquals(2, posts.size)
        assertEquals("MOBILE_APP_INSTALL", JSONObject(posts[1].body).getString("event"))
        assertNotEquals(0L, prefs("com.facebook.sdk.attributionTracking").getLong("ping123", 0))
    }

    @Test
    fun onDeviceEventsTakeTheNotAvailablePath() {
        EventTaskRunnable(6, app, "123").run()
        // Kind 6 records an on-device ping time, and sending events reports false on this path.
        assertNotEquals(0L, prefs("com.facebook.sdk.attributionTracking").getLong("pingForOnDevice123", 0))
        ResultTaskRunnable(6, "123", AppEvent("buy", null)).run()
        assertFalse(OnDeviceProcessor.INSTANCE.sendEvents(OnDeviceProcessor.EventType.CUSTOM_APP_EVENTS, "123", emptyList()))
    }

    @Test
    fun batchReportsCompletionToItsCallbacks() {
        GraphServer.answers["123/instruments"] = "{}"
        var done = 0
        val batch = RequestBatch(listOf(ApiRequest.newPostRequest(null, "123/instruments", JSONObject(), null)))
        batch.callbacks.add { done++ }
        val task = RequestTask(batch)
        // The inline executor runs the batch before returning, which calls the callback once.
        task.executeOnExecutor { it.run() }
        assertEquals("123/instruments", posts.single().path)
        CaptureTaskRunnable(4, batch.callbacks[0], task).run()
        // Kind 4 invokes the callback again, bringing done to 2.
        assertEquals(2, done)
    }

    @Test
    fun inputIsTrackedOnEditTextsOnly() {
        val tracker = InputTracker()
        val edit = EditText(app).apply { id = 5 }
        CaptureTaskRunnable(5, edit, tracker).run()
        CaptureTaskRunnable(5, View(app), tracker).run()
        // Kind 5 tracks only the EditText. Its text is trimmed and lower-cased before hashing, so
        // " Abc" is stored as the SHA-256 of abc under id 5.
        edit.setText(" Abc")
        assertEquals(HashUtils.hash("SHA-256", "abc".toByteArray()), tracker.inputs[5])
        assertEquals(1, tracker.inputs.size)
    }

    @Test
    fun viewTreeIsIndexedOnlyWhenChanged() {
        val indexer = ViewIndexer(Robolectric.buildActivity(Activity::class.java).setup().get())
        indexer.previousDigest = "old"
        CaptureTaskRunnable(7, indexer, ViewIndexer.TimerTaskCompat(indexer)).run()
        // Kind 7 clears the stored digest; the timer it starts is cancelled so it doesn't keep
        // running.
        assertNull(indexer.previousDigest)
        indexer.timer!!.cancel()
        GraphServer.answers["123/app_indexing"] = "{}"
        ResultTaskRunnable(2, "tree", indexer).run()
        ResultTaskRunnable(2, "tree", indexer).run()
        assertEquals(HashUtils.hash("MD5", "tree".toByteArray()), indexer.previousDigest)
        // The same tree is sent twice: the first sets the digest to the MD5 of tree and posts, and
        // the second matches it and posts nothing.
        assertEquals(1, posts.size)
    }
}
