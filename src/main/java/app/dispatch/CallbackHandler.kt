/*
 * Routes one callback object to one of several targets, chosen by the kind given at construction,
 * and casts target to the type that path expects. attachCompleter branches on kind 0, 1 or any
 * other value, and onMessage branches on 4, 5, 6 or any other value. execute, onComplete and
 * onActivityResult ignore kind and always cast target to one fixed type, so a target of the wrong
 * type fails at that cast. For kind 0 the work is handed to TaskRunner, which finishes the
 * completer later on the control's executor.
 */
package app.dispatch

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.CameraController
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import functions.ResultFunction
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.plugins.googlesignin.Messages
import locking.LockGuard
import result.ResultCallback
import result.ResultEvent
import startup.ContextInitializer
import surface.DeferrableSurface

// kind selects which of the wrapped callbacks an instance dispatches to
class CallbackHandler(val target: Any?, val kind: Int) : CallbackToFutureAdapter.Resolver<Any?>, LockGuard.Section,
    OnCompleteListener<Any?>, BasicMessageChannel.MessageHandler<Any?>, ResultCallback<ResultEvent> {
    override fun execute(): Any? {
        val initializer = target as ContextInitializer
        // Each active context loaded from the store is scheduled once, with 1 as the scheduler's
        // second argument; an empty store schedules nothing. The section then returns null.
        for (context in initializer.store.loadActiveContexts()) initializer.scheduler.schedule(context, 1)
        return null
    }

    /**
     * The returned string only labels the future; each branch passes the completer on or stores
     * it, and none completes it here.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? = when (kind) {
        0 -> {
            val control = target as CaptureOptionsControl
            // The future completes later, when TaskRunner 0 runs on the control's executor.
            control.executor.execute(TaskRunner(0, control, completer))
            "clearCaptureRequestOptions"
        }
        1 -> {
            val surface = target as DeferrableSurface
            // The completer is stored under surface.lock, so code reading terminationCompleter under the
            // same lock sees it.
            synchronized(surface.lock) { surface.terminationCompleter = completer }
            "DeferrableSurface-close($surface)"
        }
        else -> {
            val request = target as CameraController.TorchRequest
            // The torch control gets the completer along with true, so that call is what finishes
            // the future.
            request.controller.torchControl.enableTorch(completer, true)
            "TorchOn"
        }
    }

    override fun onActivityResult(result: ResultEvent) {
        (target as ResultFunction).invoke(result)
    }

    override fun onComplete(task: Task<Any?>) {
        // The finished task and the result target, which may be null, go straight to the plugin's
        // static helper.
        FlutterFirebaseCorePlugin.h(target as GeneratedAndroidFirebaseCore.Result<*>?, task)
    }

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        // Kinds 4 to 6 pick a specific API. Every other kind, including 0 to 3, falls to the
        // shared preferences handler.
        when (kind) {
            4 -> {
                GeneratedAndroidFirebaseCore.FirebaseAppHostApi.d(
                    target as GeneratedAndroidFirebaseCore.FirebaseAppHostApi?,
                    message,
                    reply
                )
            }
            5 -> {
                Messages.GoogleSignInApi.g(target as Messages.GoogleSignInApi?, message, reply)
            }
            6 -> {
                io.flutter.plugins.pathprovider.a_2.b(
                    target as io.flutter.plugins.pathprovider.Messages.PathProviderApi?,
                    message,
                    reply
                )
            }
            else -> {
                io.flutter.plugins.sharedpreferences.a_2.d(
                    target as io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi?,
                    message,
                    reply
                )
            }
        }
    }
}
