package app.processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import app.bridge.SurfaceOutput
import java.util.concurrent.Executor

/**
 * Camera surface processor: frames reach input SurfaceTextures on the GL thread behind
 * [frameListener]; outputs are registered with their surfaces. Its state is only touched there.
 */
class CameraSession(val frameListener: Handler) : SurfaceTexture.OnFrameAvailableListener {
    val executor = Executor { frameListener.post(it) }
    val handler get() = executor
    val surfaceHolder = CameraSurfaceHolder()
    val outputSurfaces = HashMap<SurfaceOutput, Surface>()
    // Input surfaces handed out and not yet released.
    var openCount = 0

    override fun onFrameAvailable(texture: SurfaceTexture) = texture.updateTexImage()
}
