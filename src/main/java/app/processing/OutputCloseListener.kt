package app.processing

import app.bridge.SurfaceOutput
import app.bridge.SurfaceOutputEvent
import app.util.SurfaceConsumer

/** Closes [output] and drops its surface from [session] when asked to stop. */
class OutputCloseListener(private val session: CameraSession, private val output: SurfaceOutput) :
    SurfaceConsumer<SurfaceOutputEvent> {
    override fun accept(event: SurfaceOutputEvent) {
        output.close()
        session.outputSurfaces.remove(output)?.let { session.surfaceHolder.surfaces.remove(it) }
    }
}
