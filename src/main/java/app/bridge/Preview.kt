/*
 * Defines only the callback shape; onSurfaceRequested accepts a null request.
 */
package app.bridge

/** The preview use case; its surface comes from a [SurfaceProvider]. */
class Preview {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequestHolder?)
    }
}
