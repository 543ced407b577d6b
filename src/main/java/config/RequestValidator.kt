/*
 * Rejects a request batch with SdkException at the first request that fails the check.
 */
package config

import app.graph.RequestBatch
import app.sdk.SdkException

object RequestValidator {
    // A batch may hold no missing request and no request without a path.
    @JvmStatic
    fun validateBatch(batch: RequestBatch) {
        for (request in batch.requests) if (request == null || request.path.isBlank()) throw SdkException("Invalid request in batch")
    }
}
