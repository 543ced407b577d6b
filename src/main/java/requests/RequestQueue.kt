/*
 * A thread-safe queue of requests, each waiting for a single callback.
 */
package requests

import android.os.Bundle
import app.sdk.SdkException
import java.util.concurrent.ConcurrentLinkedQueue

// Requests waiting to run; each is answered once through its callback, with values or an error.
class RequestQueue {
    /**
     * Requests do not override equals, so the queue removes them by identity.
     */
    class Request(@JvmField val action: String, @JvmField val callback: (Bundle?, SdkException?) -> Unit)

    @JvmField
    val pending = ConcurrentLinkedQueue<Request>()
}
