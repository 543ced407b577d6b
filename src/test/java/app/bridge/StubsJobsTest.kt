/*
 * Drives many numbered job classes against SDK and plugin test doubles and checks their combined
 * effect as one string. The helpers r and api record every side effect into log. r appends its tag
 * when run. api builds a reflective proxy of any interface that logs each method name with its
 * arguments and returns true, "s" or null depending on the return type. Each test runs its jobs in
 * order with go and compares the log plus selected state against a single expected string, so the
 * order of jobs matters.
 */
package app.bridge

import android.view.*
import androidx.appcompat.widget.*
import androidx.camera.core.f_2
import androidx.fragment.app.*
import app.analytics.*
import app.dispatch.*
import app.dispatch2.*
import com.appsflyer.internal.*
import com.google.android.gms.internal.measurement.*
import com.google.android.gms.tasks.*
import com.google.firebase.messaging.*
import com.google.firebase.remoteconfig.*
import com.google.firebase.remoteconfig.internal.*
import com.google.firebase.remoteconfig.interop.rollouts.*
import com.tiktok.appevents.*
import dispatch.DispatchTask
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.messaging.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.shadows.*
import tasks.ActivityTask
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin as Fcm

@RunWith(RobolectricTestRunner::class)
class StubsJobsTest {
    private val log = mutableListOf<Any?>()
    private fun r(t: String) = Runnable { log += t }
    /**
     * Each read makes a new TaskCompletionSource, so every use of s is a separate source.
     */
    private val s get() = TaskCompletionSource<Any?>()
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun go(vararg r: Runnable) = r.forEach(Runnable::run)
    /**
     * The proxy logs a call as the name followed by its argument list, such as setString[a, b]; a
     * call with no arguments logs the bare name, like signOut.
     */
    private fun <T> api(c: Class<T>) = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(c)) { _, m, a ->
        log += m.name + (a?.toList() ?: "")
        // Boolean returns become true and String returns become "s"; any other return type gets
        // null. The primitive boolean is matched by its simpleName as well.
        when (m.returnType.simpleName) { "Boolean", "boolean" -> true; "String" -> "s"; else -> null }
    } as T
    /**
     * Looks up an interface by its name under io.flutter.plugins, with nested types written using
     * $.
     */
    private fun api(n: String) = api(Class.forName("io.flutter.plugins.$n"))

    @Test fun sdkAndFragmentJobs() {
        val sdk = AFj1uSDK(); val n = AFj1nSDK(); val rr = AFj1rSDK(); val w = AFb1rSDK(); val k = AFd1kSDK()
        val m = AFj1mSDK(); val h = arrayOf(AFh1uSDK()); val t = TTAppEventLogger(); val t2 = TTAppEventLogger(); val t3 = TTAppEventLogger()
        // A one-value sensor event; job 10 on n stores it, which shows later as n.lastEvent === ev
        // being true.
        val ev = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(1), floatArrayOf(1f)).build()
        val c = DefaultSpecialEffectsController(); val op = SpecialEffectsController.FragmentStateManagerOperation()
        val fx = DefaultSpecialEffectsController.SpecialEffectsInfo(op); val am = DefaultSpecialEffectsController.AnimationEffect(fx)
        // Two operations start pending; after the jobs, only op is running and nothing is pending.
        val o2 = SpecialEffectsController.FragmentStateManagerOperation(); c.pendingOperations.add(op); c.pendingOperations.add(o2)
        op.effects.addAll(listOf(fx, am))
        val rt = android.graphics.Rect()
        // This order fixes the log order checked below: tags a to g first, then entries from
        // proxies and jobs as each one runs.
        go(ActionRunnable(5, sdk, r("a")), TaskRunnable(6, sdk, r("b")), DispatchRunnable(8, sdk, r("c")),
            AnalyticsTask(sdk, AFi1eSDK(), r("d"), 3), DispatchRunnable(1, f_2(r("e")), f_2(r("f"))), ActivityTask(f_2(r("g")), 99),
            DispatchRunnable(10, api(com.tiktok.TikTokBusinessSdk.TTInitCallback::class.java), java.util.concurrent.atomic.AtomicBoolean(true)),
            CaptureTaskRunnable(10, n, ev), ResultTaskRunnable(8, rr, ctx), ActivityTask(k, 9), ActivityTask(m, 10),
            ActivityTask(h, 8), ActionRunnable(6, t, listOf("e")), EventTaskRunnable(8, t2, TTAppEventLogger.FlushReason.FORCE_FLUSH),
            ActivityTask(t3, 11), DispatchTask("ev", org.json.JSONObject(), org.json.JSONObject(), 3), startup.StartupTask(0),
            ActionRunnable(4, c, op), CaptureTaskRunnable(9, c, o2), TaskRunnable(5, op, fx),
            DispatchTask(null, View(ctx).apply { layout(0, 0, 4, 5) }, rt, 2), AnalyticsTask(android.widget.FrameLayout(ctx), View(ctx), am, 2),
            ActivityTask(Toolbar().apply { mExpandedMenuPresenter = Toolbar.ExpandedActionViewMenuPresenter().apply { mCurrentExpandedItem = api(MenuItem::class.java) } }, 14))
        // Called outside go, so its effect shows only through w.configurationChanged in the final
        // list.
        CallbackDispatcher(w, 0).onConfigurationChanged(true)
        // The expected string is log followed by the listed state values in order; rt prints as
        // Rect(0, 0 - 4, 5) after job 2 fills it from the view laid out at 0, 0, 4, 5.
        assertEquals("[a, b, c, d, e, f, g, success, collapseActionView, true, $ctx, true, true, 1, true, [e], FORCE_FLUSH, TIMER, ev, true, true, " +
            "Rect(0, 0 - 4, 5)]", "${log + listOf(n.lastEvent === ev, rr.context, w.configurationChanged, k.started, m.ticks,
            h[0] in com.appsflyer.AFLogger.listeners, t.pending, t2.lastFlush, t3.lastFlush, TTAppEventLogger.tracked.last()["event"],
            c.runningOperations == listOf(op) && c.pendingOperations.isEmpty(), op.completed, rt)}")
    }

    @Test fun pluginJobs() {
        val an = io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin(); val core = FlutterFirebaseCorePlugin()
        // The latch starts at 1; job 15 counts it down to 0 and puts the intent in the background
        // service queue.
        val msg = Fcm(); val fm = FirebaseMessaging(); val rm = RemoteMessage(); val cdl = java.util.concurrent.CountDownLatch(1)
        val bundle = s; val on = s; val fst = s; val app = s; val i = android.content.Intent("x")
        // Preset state so the result shows what the jobs change: afterwards the initial message
        // and both tokens are null, and the topics go from y to x.
        msg.token = "t"; fm.token = "t"; msg.initialMessage = rm; Fcm.topics += "y"
        // bundle, on, fst and app are kept so their task results can be read; the other s
        // arguments are throwaway sources.
        go(DispatchTask(an, mapOf("k" to 1), s, 4), EventTaskRunnable(11, an, bundle), TaskRunnable(8, an, s),
            DispatchRunnable(14, an, s), TaskRunner(8, an, on), CaptureTaskRunnable(15, core, s), ResultTaskRunnable(11, msg, fst),
            TaskRunner(11, msg, s), DispatchRunnable(16, msg, s), ActionRunnable(10, mapOf("topic" to "x"), s),
            TaskRunnable(9, mapOf("topic" to "y"), s), ActionRunnable(9, com.google.firebase.FirebaseApp("app"), app),
            TaskRunner(10, hashMapOf("enabled" to false), s), DispatchRunnable(9, fm, s), DispatchRunnable(15, i, cdl))
        // core.initialized is logged before job 9 runs and read again after it, so the expected
        // string shows true first and false later.
        log += core.initialized; TaskRunner(9, core, s).run()
        assertEquals("[true, Bundle[{k=1}], 0, false, false, true, null, null, [x], false, app, null, 0, true]",
            "${log + listOf(bundle.task.result, an.values.size, on.task.result, core.initialized, fst.task.result === rm,
                msg.initialMessage, msg.token, Fcm.topics, Fcm.autoInit, app.task.result, fm.token, cdl.count,
                i in FlutterFirebaseMessagingBackgroundService.queue)}")
    }

    @Test fun remoteConfigAndCompletions() {
        val rc = FirebaseRemoteConfig(); val got = ConfigContainer(mapOf("k" to "v")); rc.fetched = got
        val fh = ConfigFetchHandler(got); val hd = hashMapOf(1 to 1); val http = ConfigRealtimeHttpClient()
        val ch = kotlinx.coroutines.channels.Channel<ConfigUpdate>(2); val u = ConfigUpdate()
        val res = api(MethodChannel.Result::class.java)
        // Completing with the id and token tasks sets http.connection to [id, tok].
        ReviewFlowCallback(0, http, Tasks.forResult("id")).then(Tasks.forResult("tok"))
        // Jobs 7 and 9 each send u into the two-slot channel, so two receives yield u twice.
        go(EventTaskRunnable(7, ch, u), ResultTaskRunnable(9, ch, u), CaptureTaskRunnable(16, res, "v"),
            CaptureTaskRunnable(11, api(RolloutsStateSubscriber::class.java), RolloutsState()))
        // The first two completions pass the task value to success, giving success[r] and
        // success[c]; DispatchHandler 0 replies success with null for the 1 it received.
        TaskAdapter(0, Fcm(), res).onComplete(Tasks.forResult("r"))
        CallbackHandler(api(GeneratedAndroidFirebaseCore.Result::class.java), 0).onComplete(Tasks.forResult("c"))
        DispatchHandler(res, 0).onComplete(Tasks.forResult(1))
        val fetched = TaskAdapter(0, fh, hd).then(Tasks.forResult(null)) as Task<ConfigFetchHandler.FetchResponse>
        // The replace removes bracketed argument lists that start with com, such as the
        // RolloutsState instance, so onRolloutsStateChanged appears bare and hash codes do not
        // matter.
        assertEquals("[true, {k=v}, true, true, true, x, [id, tok], true, success[v], onRolloutsStateChanged, success[r], " +
            "success[c], success[null]]", "${listOf(DispatchHandler(rc, 0).then(null).result, app.messages.FeatureHandler(0).then(got).result,
            MultiHandler(0).then(ConfigFetchHandler.FetchResponse(got)).result === got, fetched.result.configs === got,
            fh.headers === hd, CallbackDispatcher(Tasks.forResult("x"), 0).then(Tasks.forResult(null)), http.connection,
            (1..2).map { ch.tryReceive().getOrNull() } == listOf(u, u)) + log}".replace(Regex("\\[com.*?]"), ""))
    }

    @Test fun messagesReachApis() {
        val signIn = api("googlesignin.Messages\$GoogleSignInApi"); val paths = api("pathprovider.Messages\$PathProviderApi")
        val prefs = api("sharedpreferences.Messages\$SharedPreferencesApi"); val url = api("urllauncher.Messages\$UrlLauncherApi")
        val async = api("sharedpreferences.SharedPreferencesAsyncApi")
        // Each handler receives the message [a, b]. The proxy logs the call, and the reply, a list
        // such as [null] or [true], is logged right after it, so the expected string alternates
        // call and reply.
        listOf<BasicMessageChannel.MessageHandler<Any?>>(CallbackDispatcher(signIn, 8), DispatchHandler(signIn, 5),
            CallbackHandler(signIn, 5), CallbackDispatcher(paths, 9), CallbackHandler(paths, 6), DispatchHandler(paths, 7),
            CallbackDispatcher(prefs, 10), CallbackHandler(prefs, 0), DispatchHandler(prefs, 8), CallbackDispatcher(async, 11),
            DispatchHandler(async, 9), CallbackDispatcher(url, 0), DispatchHandler(url, 0),
            DispatchHandler(api("imagepicker.Messages\$ImagePickerApi"), 6),
            CallbackHandler(api(GeneratedAndroidFirebaseCore.FirebaseAppHostApi::class.java), 4)
        ).forEach { it.onMessage(listOf("a", "b")) { r -> log += r } }
        assertEquals("signOut[null]init[a][null]isSignedIn[true]documentsPath[s]tempPath[s]supportPath[s]setString[a, b][true]" +
            "remove[a][true]getAll[a][null]setString[a, b][null]getString[a][s]canLaunch[a][true]launch[a][true]lostResults[null]" +
            "delete[a][null]", log.joinToString(""))
    }

    @Test fun flagsAndEncoders() {
        // SupplierAdapter ids 5, 10 and 12 return the 7, 9 and 3 set here; the other ids return
        // the booleans listed below.
        S4_2.b.get().apply { s = 7; f = true; n = 9; j = 3 }
        w5.b.get().i = true; J5.b.get().a = true; x5.b.get().a = true; K5.b.get().d = true
        assertEquals(listOf(true, true, 7, true, false, false, false, 9, false, 3, true, false, true),
            (3..15).map { app.storage.SupplierAdapter(it).get() })
        // extract returns the application's target SDK version as a string.
        assertEquals("${ctx.applicationInfo.targetSdkVersion}", MultiHandler(0).extract(ctx))
        assertEquals(5, MultiHandler.encodedSizePlus(300, 1, 2))
        // The built descriptor carries an AtProtobuf property with tag 7.
        val field = MultiHandler.protoField(7, com.google.firebase.encoders.FieldDescriptor.builder("f"))
        assertEquals(7, (field.properties[0] as com.google.firebase.encoders.proto.AtProtobuf).tag)
    }
}
