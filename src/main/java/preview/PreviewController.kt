/*
 * Keeps a preview's current surface request and spec as public fields that callers read and write.
 * attach queues an EventTaskRunnable carrying the provider and the request on the executor.
 */
package preview

import app.bridge.EventTaskRunnable
import app.bridge.Preview
import app.bridge.SurfaceRequestHolder
import java.util.concurrent.Executor
import surface.SurfaceSpec

/** The preview's current surface request and spec; attach hands the request to the surface provider. */
class PreviewController(private val executor: Executor, private val provider: Preview.SurfaceProvider) {
    @JvmField var request: SurfaceRequestHolder? = null
    @JvmField var spec: SurfaceSpec? = null

    /**
     * Returns as soon as the task is queued, and leaves the request and spec fields as they were.
     */
    fun attach(request: SurfaceRequestHolder, spec: SurfaceSpec) = executor.execute(EventTaskRunnable(0, provider, request))
}
