/*
 * Thread-safe registry of camera entries, plus the buffer state and the observers told about it.
 */
package app.camerahost

import app.buffer.BufferProvider
import app.observe.StateSource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/** The cameras a host has in use. */
class CameraHost {
    @JvmField
    val entries: MutableSet<CameraEntry> = ConcurrentHashMap.newKeySet()

    /** A buffer state and the observers told about it, each on its own executor. */
    class StateRegistry {
        @JvmField
        val observers = LinkedHashMap<StateSource.StateListener, Executor>()

        @Volatile
        @JvmField
        var currentState: BufferProvider.State? = BufferProvider.State.INACTIVE

        // The same map under the name the registering side uses.
        val listenerExecutors get() = observers
    }
}

/** One camera in use by a [CameraHost]. */
class CameraEntry(val cameraId: String)

/** A capture request for one camera, built from a camera2 request template. */
class CameraRequest(val cameraId: String, val template: Int)

/** Handles the camera requests dispatched to it. */
fun interface CameraRequestProcessor {
    fun process(request: CameraRequest)
}
