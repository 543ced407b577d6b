/*
 * Declares only a callback type that takes an e_2 image.
 */
package app.cameraimpl

import androidx.camera.core.e_2

/** Listener shape for images that arrive as the camera core's own image type. */
interface ImageReaderProxy {
    fun interface Listener {
        fun onImageAvailable(image: e_2)
    }
}
