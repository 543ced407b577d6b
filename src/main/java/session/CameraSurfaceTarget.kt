/*
 * When a surface request settles, releases the texture and the surface behind one of the session's
 * inputs, then lowers the session's openCount by one.
 */
package session

import android.graphics.SurfaceTexture
import android.view.Surface
import app.bridge.SurfaceEvent
import app.processing.CameraSession
import consumers.SurfaceConsumer

/** Releases an input surface of [session] and its texture once the surface request is settled without it. */
class CameraSurfaceTarget(
    private val session: CameraSession,
    private val texture: SurfaceTexture,
    private val surface: Surface,
) : SurfaceConsumer {
    override fun accept(value: SurfaceEvent) {
        // The listener is cleared first, so no frame callback arrives for an already released
        // texture.
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        session.openCount--
    }
}
