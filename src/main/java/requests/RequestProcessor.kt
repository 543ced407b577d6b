/*
 * Dispatches a request to the handler for its action, and answers each queued request at most
 * once.
 */
package requests

import android.os.Bundle
import app.sdk.SdkException

// Runs queued requests with the handler registered for their action.
class RequestProcessor(private val queue: RequestQueue, private val handlers: Map<String, (Bundle) -> Unit>) {
    // The handler fills values; an unknown action is an error.
    fun execute(request: RequestQueue.Request, values: Bundle) {
        // An unknown action throws SdkException before any handler runs.
        val handler = handlers[request.action] ?: throw SdkException("No handler for ${request.action}")
        handler(values)
    }

    fun finish(request: RequestQueue.Request, values: Bundle?, error: SdkException?) {
        // remove returns true only for the first finish, so a repeated finish never calls the
        // callback again.
        if (queue.pending.remove(request)) request.callback(values, error)
    }
}
