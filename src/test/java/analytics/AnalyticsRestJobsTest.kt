/*
 * Robolectric tests that drive the SDK's numbered task classes directly and check their effects on
 * the event queue, preferences, trackers and a local stub server. setUp initializes the SDK for
 * app id 123 with an inline executor and points requests at the stub. It also gives the stub empty
 * JSON answers, so requests succeed. queued drains pending events and posted searches the calls
 * the stub recorded.
 */
package analytics

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import appevents.ActivityCallbacks
import android.preference.PreferenceManager
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.MultiHandler
import app.bridge.ActionRunnable
import app.bridge.ReviewFlowCallback
import app.bridge.TaskRunnable
import app.dispatch.TaskRunner
import app.graph.GraphServer
import app.messages.FeatureHandler
import app.sdk.ApiRequest
import app.sdk.SdkException
import app.sdk.SdkRuntime
import billing.BillingClient
import com.google.android.gms.tasks.Tasks
import config.AppConfig
import crashes.UncaughtCrashHandler
import device.DeviceInfoCollector
import dispatch.DispatchTask
import errors.ErrorReporter
import events.AccessTokenAppIdPair
import events.AppEvent
import events.EventQueue
import events.FlushReason
import inappreview.ReviewManager
import io.flutter.plugin.common.MethodChannel
import media.BitmapThumbnailExtractor
import monitor.Monitor
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import requests.RequestProcessor
import requests.RequestQueue
import review.ReviewInfo
import session.SessionTracker
import setup.SetupTracker
import shieldreports.CrashFiles
import shieldreports.CrashShieldReport
import startup.StartupTask
import sync.PendingJob
import tasks.ActivityTask
import tracking.AnalyticsTracker
import userdata.UserDataStore
import viewscan.ViewIndexer
import viewscan.ViewObserver

@RunWith(RobolectricTestRunner::class)
class AnalyticsRestJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The lambda runs each task it is handed on the calling thread, so that work is finished
        // when the call returns.
        SdkRuntime.initialize(app, "123") { it.run() }
        ApiRequest.baseUrl = GraphServer.start()
        listOf("123", "123/activities", "123/instruments", "123/mobile_sdk_gk").forEach { GraphServer.answers[it] = "{}" }
    }

    /**
     * Waits on an empty task sent to the scheduler before draining. Drain also empties the
     * collection, so tests call this once just to discard earlier events.
     */
    private fun queued(): List<AppEvent> {
        EventQueue.scheduler.submit {}.get()
        return EventQueue.eventCollection.drain().values.flatten()
    }

    /**
     * Matches a recorded call by exact path and by a substring of its body.
     */
    private fun posted(path: String, text: String) = GraphServer.calls.any { it.path == path && it.body.contains(text) }

    @Test
    fun taskRunnerQueuesEventsThenFlushesPastThreshold() {
        // Starts from an empty collection so the counts below are exact.
        EventQueue.flush(FlushReason.EXPLICIT)
        val pair = AccessTokenAppIdPair("tok", "123")
        TaskRunner(4, pair, AppEvent("first", null)).run()
        assertEquals(1, EventQueue.eventCollection.eventCount())
        // One event is held and a flush is scheduled, but nothing is posted yet.
        assertNotNull(EventQueue.scheduledFlush)
        repeat(100) { TaskRunner(4, pair, AppEvent("more", null)).run() }
        // After 101 events the collection is empty again, and the post gives EVENT_THRESHOLD as
        // its reason.
        assertEquals(0, EventQueue.eventCollection.eventCount())
        assertTrue(posted("123/activities", "EVENT_THRESHOLD"))
        // The pair's token is sent as an OAuth authorization header.
        assertEquals("OAuth tok", GraphServer.calls.last { it.path == "123/activities" }.authorization)
    }

    @Test
    fun actionRunnableWritesUserDataAndLogsAutoEvent() {
        // Kind 2 stores a user-data field in UserDataStore's preferences; kind 3 logs an event
        // whose bundle values appear in its JSON.
        ActionRunnable(2, "email", "a@b.c").run()
        assertEquals("a@b.c", UserDataStore.sharedPreferences!!.getString("email", null))
        // Discards earlier events so that single finds only the auto event.
        queued()
        ActionRunnable(3, "auto", Bundle().apply { putString("k", "v") }).run()
        assertEquals("v", queued().single { it.name == "auto" }.json.getString("k"))
    }

    @Test
    fun multiHandlerRegistersReportFeaturesOrStartsTracker() {
        CrashShieldReport("anr", "stall", 5).save()
        // Kind 7 installs the crash handler and uploads the saved anr report. Kind 0 starts
        // tracking, which shows up as an activity_resumed event once an activity is set up.
        MultiHandler(7).setEnabled(true)
        assertNotNull(UncaughtCrashHandler.instance)
        assertTrue(posted("123/instruments", "anr_report"))
        queued()
        MultiHandler(0).setEnabled(true)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(queued().any { it.name == "activity_resumed" })
    }

    @Test
    fun featureHandlerStartsSessionAndSetupTracking() {
        // Stores automatic event logging as off before the feature toggles run.
        app.getSharedPreferences("com.facebook.sdk.USER_SETTINGS", 0).edit().putBoolean("auto_log_app_events_enabled", false).commit()
        GraphServer.answers["123"] = """{"setup_settings":{"step":2}}"""
        // Kind 3 starts session tracking. Kind 4 enables setup tracking with settings taken from
        // the stub's setup_settings answer.
        FeatureHandler(3).onFeatureToggled(true)
        assertTrue(SessionTracker.initState.get())
        FeatureHandler(4).onFeatureToggled(true)
        assertTrue(SetupTracker.enabled)
        assertEquals(2, SetupTracker.settings!!.getInt("step"))
    }

    @Test
    fun featureHandlerUploadsCrashShieldReports() {
        ErrorReporter.enabled = true
        ErrorReporter.report(IllegalStateException("boom"), Any())
        // Kind 0 uploads the saved report and deletes its file, so no remaining file holds boom.
        FeatureHandler(0).onFeatureToggled(true)
        assertTrue(posted("123/instruments", "boom"))
        assertTrue(CrashFiles.directory()!!.listFiles()!!.none { it.readText().contains("boom") })
    }

    @Test
    fun reviewFlowStartsTrackingAndStoresReviewInfo() {
        // With a config, startTracking sets the tracker flag. With a manager, a successful task
        // stores its ReviewInfo and answers true, while a failed one answers false.
        ReviewFlowCallback(0, AppConfig(true), "123").startTracking()
        assertTrue(AnalyticsTracker.initialized)
        val answers = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(r: Any?) { answers.add(r) }
            override fun error(c: String?, m: String?, d: Any?) {}
        }
        val manager = ReviewManager()
        val info = ReviewInfo()
        ReviewFlowCallback(0, manager, result).onComplete(Tasks.forResult<Any?>(info))
        ReviewFlowCallback(0, manager, result).onComplete(Tasks.forException(Exception()))
        assertSame(info, manager.reviewInfo)
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun billingHistoryIsEmpty() {
        val client = BillingClient()
        val seen = ArrayList<List<String>>()
        client.listeners.add(BillingClient.HistoryListener { seen.add(it) })
        // Kind 4 with a billing client hands each history listener exactly one empty list.
        TaskRunnable(4, client, StartupTask(1)).run()
        assertEquals(listOf(emptyList<String>()), seen)
    }

    @Test
    fun dispatchTaskFinishesRequestWithValuesOrError() {
        val queue = RequestQueue()
        val results = ArrayList<Any?>()
        val processor = RequestProcessor(queue, mapOf("ok" to { b: Bundle -> b.putInt("n", 1) }))
        for (action in listOf("ok", "missing")) {
            val request = RequestQueue.Request(action) { v, e -> results.add(v?.getInt("n") ?: e) }
            queue.pending.add(request)
            // Kind 9 runs the request's action: a registered action fills the bundle (n = 1), and
            // an unknown one reaches the callback as SdkException.
            DispatchTask(processor, request, Bundle(), 9).run()
        }
        assertEquals(1, results[0])
        assertTrue(results[1] is SdkException)
    }

    @Test
    fun startupTaskStartsExtractorAndCollectsDeviceInfo() {
        // Kind 1 creates the thumbnail cache directory; kind 2 collects device info such as total
        // memory.
        StartupTask(1).run()
        assertTrue(BitmapThumbnailExtractor.cacheDir!!.isDirectory)
        StartupTask(2).run()
        assertTrue((DeviceInfoCollector.info["total_memory"] as Long) >= 0)
    }

    @Test
    fun activityTaskJobs() {
        // Kind 1 stores a user id in the default preferences.
        ActivityTask("user-1", 1).run()
        assertEquals("user-1", PreferenceManager.getDefaultSharedPreferences(app)
            .getString("com.facebook.appevents.AnalyticsUserIDStore.userID", null))
        val job = PendingJob {}
        ActivityTask(job, 3).run()
        // The job runs on another thread, so the test makes up to 251 checks 20 ms apart, about
        // five seconds, before failing.
        for (i in 0..250) if (!job.done) Thread.sleep(20)
        assertTrue(job.done)
        // Kind 4 with a Monitor must leave the Monitor class unblocked; a Runnable given with a
        // config is run.
        ActivityTask(Monitor(), 4).run()
        assertFalse(ErrorReporter.isBlocked(Monitor::class.java))
        var called = false
        ActivityTask({ called = true }, AppConfig(false)).run()
        assertTrue(called)
    }

    @Test
    fun activityTaskIndexesViewsButNotSensitiveOnes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(activity).apply {
            addView(TextView(activity).apply { text = "Buy" })
            addView(EditText(activity).apply { setText("secret"); inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD })
        })
        // Kind 7 indexes visible text such as Buy but skips the password field's text.
        ActivityTask(ViewObserver(activity), 7).run()
        val texts = ViewIndexer.processedViews.values
        assertTrue(texts.any { it.endsWith(": Buy") })
        assertFalse(texts.any { it.contains("secret") })
    }

    @Test
    fun activityTaskRecreatesUnlessFinishing() {
        var created = 0
        app.registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { created++ }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Kind 13 recreates the activity, so the count goes from 1 to 2 once the main looper runs
        // what was posted. A finishing activity is left alone.
        ActivityTask(activity, 13).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, created)
        activity.finish()
        ActivityTask(activity, 13).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, created)
    }
}
