/*
 * Adapts one target object to several callback interfaces, so a single instance can be registered
 * wherever any of them is expected. Each method casts target to the type it needs, and kind picks
 * between behaviours only in attachCompleter and onMessage. Image acquisition failures become
 * error callbacks on the sink, session work runs under the session lock, completers are stored on
 * the target, and Flutter channel messages go to the matching API with the reply passed through.
 */
package app.bridge

import androidx.camera.core.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.bridge.CompleterValue as CaptureError
import app.messages.AnalysisImage
import app.messages.ConversionCallback
import app.messages.ImageConversionApi
import capture.ImageSink
import camera.CaptureSession
import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1eSDK
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import futures.Futures
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.googlesignin.Messages
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi
import jobs.JobScheduling
import shared.ImageReaderProxy
import startup.ServiceHolder
import surfaces.ReleasableOutput

/**
 * Routes callbacks to [target]; [kind] selects the behaviour where several are possible.
 */
class CallbackDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : ImageReaderProxy.OnImageAvailableListener,
    BasicMessageChannel.MessageHandler<Any?>, JobScheduling.Action, CallbackToFutureAdapter.Resolver<Any?>,
    AFd1eSDK.AFa1vSDK, Continuation<Any?, Any?> {

    /**
     * Both a null image and an IllegalStateException from acquireLatestImage reach the sink as
     * errors with the same message; only the exception case carries a cause.
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        val sink: ImageSink = target as ImageSink
        try {
            val image: ImageProxy? = reader.acquireLatestImage()
            if (image != null) {
                sink.onImage(image)
            } else {
                sink.onError(CaptureError("Failed to acquire latest image", null))
            }
        } catch (e: IllegalStateException) {
            sink.onError(CaptureError("Failed to acquire latest image", e))
        }
    }

    fun resumeIfOpened() {
        val session: CaptureSession = target as CaptureSession
        // Holding the session lock keeps the state check and the config apply together; in any
        // state other than OPENED nothing happens.
        synchronized(session.lock) {
            if (session.state == CaptureSession.State.OPENED) {
                session.applySessionConfig(session.sessionConfig)
            }
        }
    }

    /**
     * Cancels the holder's session and always returns null.
     */
    override fun cancelSession(): Any? {
        val serviceHolder: ServiceHolder = target as ServiceHolder
        serviceHolder.session.cancel()
        return null
    }

    /**
     * The completer is stored on the target so the target can complete the future later; the
     * returned string is the resolver's tag, which CallbackToFutureAdapter uses when describing
     * the future. Kind 4 targets a Futures.Settable, every other kind a ReleasableOutput.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            4 -> {
                val settable: Futures.Settable = target as Futures.Settable
                settable.completer = completer
                return "SettableFuture hashCode: " + settable.hashCode()
            }
            else -> {
                val output: ReleasableOutput = target as ReleasableOutput
                output.releaseCompleter = completer
                return "ReadyToReleaseFuture $output"
            }
        }
    }

    override fun onConfigurationChanged(changed: Boolean) {
        AFb1rSDK.e(target as AFb1rSDK, changed)
    }

    /**
     * Kind 2 takes an AnalysisImage from the first list element and lets the conversion API answer
     * through a ConversionCallback wrapping reply. Kinds 8 to 11 and the default pass message and
     * reply unchanged to a static helper for the API type that target is cast to; the default
     * casts target to UrlLauncherApi.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (kind) {
            2 -> {
                val image: AnalysisImage = (message as List<*>)[0] as AnalysisImage
                val callback: ConversionCallback = ConversionCallback(reply)
                (target as ImageConversionApi).convertImage(image, callback)
                return
            }
            8 -> {
                Messages.GoogleSignInApi.b(target as Messages.GoogleSignInApi, message, reply)
                return
            }
            9 -> {
                io.flutter.plugins.pathprovider.a_2.f(
                    target as io.flutter.plugins.pathprovider.Messages.PathProviderApi, message, reply)
                return
            }
            10 -> {
                io.flutter.plugins.sharedpreferences.a_2.h(
                    target as io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi, message, reply)
                return
            }
            11 -> {
                SharedPreferencesAsyncApi.Companion.g(target as SharedPreferencesAsyncApi, message, reply)
                return
            }
            else -> {
                io.flutter.plugins.urllauncher.a_2.b(
                    target as io.flutter.plugins.urllauncher.Messages.UrlLauncherApi, message, reply)
                return
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        return FirebaseRemoteConfig.e(target as Task<*>, task)
    }
}
