package app.graph

import app.bridge.CaptureTaskRunnable
import app.sdk.ApiRequest
import java.util.concurrent.Executor

// Requests sent one after another, with callbacks told once all have finished.
class RequestBatch(@JvmField val requests: List<ApiRequest?>) {
    @JvmField
    val callbacks = ArrayList<Callback>()

    fun interface Callback {
        fun onBatchCompleted()
    }

    fun executeAndWait(): List<ApiRequest.Response> = requests.mapNotNull { it?.executeAndWait() }
}

// Runs a batch on an executor, then reports it to each batch callback.
class RequestTask(@JvmField val requests: RequestBatch) {
    @Volatile
    @JvmField
    var responses: List<ApiRequest.Response>? = null

    fun executeOnExecutor(executor: Executor): RequestTask {
        executor.execute {
            responses = requests.executeAndWait()
            for (callback in requests.callbacks) CaptureTaskRunnable(4, callback, this).run()
        }
        return this
    }
}
