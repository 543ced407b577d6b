package app.processing

import android.view.Surface
import app.bridge.CaptureTaskRunnable
import app.bridge.SurfaceOutput
import app.bridge.SurfaceOutputEvent
import app.util.SurfaceConsumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

class SurfaceOutputImpl(private val surface: Surface) : SurfaceOutput {
    private val listenerRef = AtomicReference<SurfaceConsumer<SurfaceOutputEvent>>()
    @Volatile private var executor: Executor? = null
    @Volatile private var closed = false

    override fun getSurface(executor: Executor, listener: SurfaceConsumer<SurfaceOutputEvent>): Surface {
        this.executor = executor
        listenerRef.set(listener)
        return surface
    }

    /** Asks the consumer, on its executor, to stop using the surface; ignored once closed. */
    fun requestClose() {
        if (!closed) executor?.execute(CaptureTaskRunnable(6, this, listenerRef))
    }

    override fun close() {
        closed = true
    }
}
