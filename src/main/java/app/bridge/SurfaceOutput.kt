/*
 * Defines the contract for an output surface and the event its listener gets; the event names the
 * output that is to be closed.
 */
package app.bridge

import android.view.Surface
import app.util.SurfaceConsumer
import java.util.concurrent.Executor

/** Output surface of a camera processing stage. */
interface SurfaceOutput {
    /** The surface to draw into; [listener] is told on [executor] when it should stop. */
    fun getSurface(executor: Executor, listener: SurfaceConsumer<SurfaceOutputEvent>): Surface

    fun close()
}

/** Request to stop drawing into [output] and close it. */
class SurfaceOutputEvent(val output: SurfaceOutput)
