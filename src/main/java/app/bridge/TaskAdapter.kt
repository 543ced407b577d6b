/*
 * Lets one object serve five callback roles by casting owner and value to the types the invoked
 * hook expects. onFileReady wires a listener and file into an AdSlave and runs its callback.
 * compute fetches from a service store, and onComplete and then forward to Firebase plugin and
 * fetch-handler helpers. attachCompleter is the only method that reads kind.
 */
package app.bridge

import ads.AdSlave
import ads.AdSlaveListener
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import completion.CompleterCallback
import files.FileListener
import kotlinx.coroutines.Deferred
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import transport.RequestParams
import startup.ServiceHolder
import sync.ResultListener

/** Callback shared by several task and future hooks; [kind] selects the completer branch. */
class TaskAdapter(
    val kind: Int,
    val owner: Any?,
    val value: Any?,
) : CallbackToFutureAdapter.Resolver<Any?>,
    ResultListener,
    FileListener,
    Continuation<Any?, Any?>,
    OnCompleteListener<Any?> {
    /**
     * The listener and file are set before the callback runs, so the callback sees both. A null
     * callback skips the run.
     */
    override fun onFileReady(file: File) {
        val slave = owner as AdSlave
        slave.listener = value as AdSlaveListener
        slave.file = file
        slave.callback?.run()
    }

    override fun compute(): Any? {
        val holder = owner as ServiceHolder
        return holder.store.fetch(value as RequestParams)
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            0 -> {
                // Kind 0 publishes the completer through the shared reference for later completion
                // and tags the future "<tag>-cancellation". A null value gives
                // "null-cancellation".
                val completerRef = owner as AtomicReference<CallbackToFutureAdapter.Completer<Any?>>
                completerRef.set(completer)
                val tag = value as String?
                return "$tag-cancellation"
            }
            else -> {
                // Other kinds complete the future when the Deferred finishes, through a
                // CompleterCallback registered on it, and value is returned as the future's tag.
                val task = owner as Deferred<Any?>
                task.invokeOnCompletion(CompleterCallback(completer, task))
                return value
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val plugin = owner as FlutterFirebaseMessagingPlugin
        FlutterFirebaseMessagingPlugin.e(plugin, value as MethodChannel.Result, task)
    }

    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Any? {
        // value must be a HashMap here, and the local shadows the property with that cast map.
        val value = this.value as HashMap<*, *>
        return ConfigFetchHandler.d(owner as ConfigFetchHandler, value, task)
    }
}
