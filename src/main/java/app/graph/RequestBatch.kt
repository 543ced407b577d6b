/*
 * RequestTask runs on the executor and blocks on each non-null request in list order. It then
 * wraps each callback with the task in a CaptureTaskRunnable and runs it on that same thread.
 */
package app.graph

import app.bridge.CaptureTaskRunnable
import app.sdk.ApiRequest
import java.util.concurrent.Executor

// Requests sent together; the callbacks are told once all have finished.
class RequestBatch(@JvmField val requests: List<ApiRequest?>) {
    @JvmField
    val callbacks = ArrayList<Callback>()

    fun interface Callback {
        fun onBatchCompleted()
    }
}

// Sends a batch's requests one after another on an executor, then reports it to each batch callback.
class RequestTask(@JvmField val requests: RequestBatch) {
    fun executeOnExecutor(executor: Executor) = executor.execute {
        requests.requests.forEach { it?.executeAndWait() }
        for (callback in requests.callbacks) CaptureTaskRunnable(4, callback, this).run()
    }
}
