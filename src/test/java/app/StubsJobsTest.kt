package app

import android.content.Intent
import android.graphics.Rect
import android.hardware.SensorEvent
import android.os.Bundle
import android.view.*
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.f_2
import androidx.fragment.app.*
import app.analytics.*
import app.bridge.*
import app.dispatch.*
import app.dispatch2.DispatchHandler
import app.messages.FeatureHandler
import app.storage.SupplierAdapter
import com.appsflyer.AFLogger
import com.appsflyer.internal.*
import com.google.android.gms.internal.measurement.*
import com.google.android.gms.tasks.*
import com.google.firebase.FirebaseApp
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.messaging.*
import com.google.firebase.remoteconfig.*
import com.google.firebase.remoteconfig.internal.*
import com.google.firebase.remoteconfig.interop.rollouts.*
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.TTAppEventLogger
import dispatch.DispatchTask
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.messaging.*
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import startup.StartupTask
import tasks.ActivityTask
import io.flutter.plugins.googlesignin.Messages as SignIn
import io.flutter.plugins.pathprovider.Messages as Paths
import io.flutter.plugins.sharedpreferences.Messages as Prefs
import io.flutter.plugins.urllauncher.Messages as Url
import com.google.android.gms.tasks.TaskCompletionSource as Src

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class StubsJobsTest {
    private val log = mutableListOf<Any?>()
    private fun r(tag: String) = Runnable { log += tag }
    private val s get() = Src<Any?>()
    private val ctx get() = RuntimeEnvironment.getApplication()

    // A proxy for any callback or plugin API: logs each call and answers true, "s" or null by return type.
    private fun <T> api(c: Class<T>) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(c)) { _, m, a ->
        log += m.name + (a?.toList() ?: "")
        when (m.returnType.simpleName) { "Boolean", "boolean" -> true; "String" -> "s"; else -> null }
    } as T

    @Test fun sdkJobsReachTheirStandIns() {
        val sdk = AFj1uSDK(); val n = AFj1nSDK(); val rr = AFj1rSDK(); val b = AFb1rSDK(); val k = AFd1kSDK()
        val m = AFj1mSDK(); val h = arrayOf(AFh1uSDK()); val t = TTAppEventLogger()
        val ev = SensorEvent::class.java.getDeclaredConstructor(Int::class.java).apply { isAccessible = true }.newInstance(0)
        ActionRunnable(5, sdk, r("a")).run(); TaskRunnable(6, sdk, r("b")).run(); DispatchRunnable(8, sdk, r("c")).run()
        AnalyticsTask(sdk, AFi1eSDK(), r("d"), 3).run()
        DispatchRunnable(1, f_2(r("e")), f_2(r("f"))).run(); ActivityTask(f_2(r("g")), 99).run()
        DispatchRunnable(10, api(TikTokBusinessSdk.TTInitCallback::class.java), AtomicBoolean(true)).run()
        CaptureTaskRunnable(10, n, ev).run(); ResultTaskRunnable(8, rr, ctx).run()
        CallbackDispatcher(b, 0).onConfigurationChanged(true)
        ActivityTask(k, 9).run(); ActivityTask(m, 10).run(); ActivityTask(h, 8).run()
        ActionRunnable(6, t, listOf("e")).run(); log.add(t.pending.toList())
        EventTaskRunnable(8, t, TTAppEventLogger.FlushReason.FORCE_FLUSH).run(); log += t.lastFlush to t.pending.size
        ActivityTask(t, 11).run(); DispatchTask("ev", JSONObject(), JSONObject(), 3).run(); StartupTask(0).run()
        log.add(listOf(n.lastEvent === ev, rr.context, b.configurationChanged, k.started, m.ticks, h[0] in AFLogger.listeners,
            t.lastFlush, TTAppEventLogger.tracked.last()["event"]))
        assertEquals("[a, b, c, d, e, f, g, success, [e], (FORCE_FLUSH, 0), [true, $ctx, true, true, 1, true, TIMER, ev]]", "$log")
    }

    @Test fun fragmentAndToolbarJobs() {
        val c = d_2(); val op = N_2.b_2(); c.b += op; val fx = d_2.g_2(op); val anim = d_2.a_2(fx)
        ActionRunnable(4, c, op).run(); log += c.c == listOf(op)
        CaptureTaskRunnable(9, c, op).run(); op.effects += listOf(fx, anim)
        TaskRunnable(5, op, fx).run(); log += op.completed
        AnalyticsTask(FrameLayout(ctx), View(ctx), anim, 2).run()
        val v = View(ctx); v.layout(0, 0, 4, 5); val rect = Rect(); DispatchTask(null, v, rect, 2).run()
        val tb = Toolbar(); tb.b0 = Toolbar.Presenter(); tb.b0.b = api(MenuItem::class.java)
        ActivityTask(tb, 14).run()
        assertEquals("[true, false, collapseActionView, true, 0, ${Rect(0, 0, 4, 5)}]", "${log + listOf(op.completed, c.c.size, rect)}")
    }

    @Test fun pluginJobsCompleteTheirSources() {
        val an = FlutterFirebaseAnalyticsPlugin(); val core = FlutterFirebaseCorePlugin(); val msg = FlutterFirebaseMessagingPlugin()
        val bundle = s; val on = s; val first = s; val app = s; val fm = FirebaseMessaging(); val latch = CountDownLatch(1)
        val i = Intent("x"); val topic = mapOf("topic" to "x")
        msg.token = "t"; fm.token = "t"; msg.initialMessage = RemoteMessage(mapOf())
        DispatchTask(an, mapOf("k" to 1), s, 4).run(); EventTaskRunnable(11, an, bundle).run()
        TaskRunnable(8, an, s).run(); log += an.values.size
        DispatchRunnable(14, an, s).run(); TaskRunner(8, an, on).run()
        CaptureTaskRunnable(15, core, s).run(); log += core.initialized
        TaskRunner(9, core, s).run(); log += core.initialized
        ResultTaskRunnable(11, msg, first).run(); log += first.task.result === msg.initialMessage
        TaskRunner(11, msg, s).run(); DispatchRunnable(16, msg, s).run()
        ActionRunnable(10, topic, s).run(); log.add(FlutterFirebaseMessagingPlugin.topics.toList())
        TaskRunnable(9, topic, s).run(); TaskRunner(10, mutableMapOf("enabled" to false), s).run()
        ActionRunnable(9, FirebaseApp("app"), app).run(); DispatchRunnable(9, fm, s).run(); DispatchRunnable(15, i, latch).run()
        log.add(listOf((bundle.task.result as Bundle).getString("k"), on.task.result, msg.initialMessage, msg.token,
            FlutterFirebaseMessagingPlugin.topics, FlutterFirebaseMessagingPlugin.autoInit, app.task.result, fm.token,
            latch.count, i in FlutterFirebaseMessagingBackgroundService.queue))
        assertEquals("[0, true, false, true, [x], [1, false, null, null, [], false, app, null, 0, true]]", "$log")
    }

    @Test fun remoteConfigStepsAndCompletions() {
        val rc = FirebaseRemoteConfig(); val got = ConfigContainer(mapOf("k" to "v")); rc.fetched = got
        val fh = ConfigFetchHandler(got); val hd = hashMapOf("h" to "1"); val http = ConfigRealtimeHttpClient()
        val ch = Channel<ConfigUpdate>(2); val u = ConfigUpdate(setOf("k")); val state = RolloutsState(setOf("r"))
        val res = api(MethodChannel.Result::class.java)
        log.add(listOf(DispatchHandler(rc, 0).then(null).result, rc.active === got, FeatureHandler(0).then(got).result,
            MultiHandler(0).then(ConfigFetchHandler.FetchResponse(got)).result === got,
            (TaskAdapter(0, fh, hd).then(Tasks.forResult(null)) as Task<ConfigFetchHandler.FetchResponse>).result.configs === got,
            fh.headers === hd, CallbackDispatcher(Tasks.forResult("x"), 0).then(Tasks.forResult(null))))
        ReviewFlowCallback(0, http, Tasks.forResult("id")).then(Tasks.forResult("tok")); log.add(http.connection)
        EventTaskRunnable(7, ch, u).run(); ResultTaskRunnable(9, ch, u).run()
        log.add(listOf(ch.tryReceive().getOrNull() === u, ch.tryReceive().getOrNull() === u))
        CaptureTaskRunnable(11, api(RolloutsStateSubscriber::class.java), state).run()
        CaptureTaskRunnable(16, res, "v").run()
        TaskAdapter(0, FlutterFirebaseMessagingPlugin(), res).onComplete(Tasks.forResult("r"))
        TaskAdapter(0, FlutterFirebaseMessagingPlugin(), res).onComplete(Tasks.forException(Exception("no")))
        CallbackHandler(api(GeneratedAndroidFirebaseCore.Result::class.java), 0).onComplete(Tasks.forResult("c"))
        assertEquals("[[true, true, {k=v}, true, true, true, x], [id, tok], [true, true], onRolloutsStateChanged[$state], " +
            "success[v], success[r], error[firebase_messaging, no, null], success[c]]", "$log")
    }

    @Test fun messagesReachPluginApis() {
        val signIn = api(SignIn.GoogleSignInApi::class.java); val paths = api(Paths.PathProviderApi::class.java)
        val prefs = api(Prefs.SharedPreferencesApi::class.java); val url = api(Url.UrlLauncherApi::class.java)
        val async = api(io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi::class.java)
        listOf<BasicMessageChannel.MessageHandler<Any?>>(CallbackDispatcher(signIn, 8), DispatchHandler(signIn, 5),
            CallbackHandler(signIn, 5), CallbackDispatcher(paths, 9), CallbackHandler(paths, 6), DispatchHandler(paths, 7),
            CallbackDispatcher(prefs, 10), CallbackHandler(prefs, 0), DispatchHandler(prefs, 8), CallbackDispatcher(async, 11),
            DispatchHandler(async, 9), CallbackDispatcher(url, 0), DispatchHandler(url, 0),
            DispatchHandler(api(io.flutter.plugins.imagepicker.Messages.ImagePickerApi::class.java), 6),
            CallbackHandler(api(GeneratedAndroidFirebaseCore.FirebaseAppHostApi::class.java), 4), CallbackHandler(null, 5)
        ).forEach { it.onMessage(listOf("a", "b")) { r -> log += r } }
        assertEquals("signOut [null] init[a] [null] isSignedIn [true] getApplicationDocumentsPath [s] getTemporaryPath [s] " +
            "getApplicationSupportPath [s] setString[a, b] [true] remove[a] [true] getAll[a] [null] setString[a, b] [null] " +
            "getString[a] [s] canLaunchUrl[a] [true] launchUrl[a] [true] retrieveLostResults [null] delete[a] [null]",
            log.dropLast(1).joinToString(" "))
        assertTrue("${log.last()}".startsWith("[NullPointerException"))
    }

    @Test fun flagsVersionsAndEncoders() {
        S4_2.b.get().s = 7; w5.b.get().i = true
        assertEquals(listOf(7, true, false), listOf(5, 3, 0).map { SupplierAdapter(it).get() })
        assertEquals("${ctx.applicationInfo.targetSdkVersion}", MultiHandler(0).extract(ctx))
        assertEquals(listOf(5, 5), listOf(MultiHandler.encodedSizePlus(300, 1, 2), MultiHandler.encodedSizePlus(-1, 0, 0)))
        assertEquals(7, (MultiHandler.protoField(7, FieldDescriptor.builder("f")).properties[0] as AtProtobuf).tag)
    }
}
