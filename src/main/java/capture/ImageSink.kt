/*
 * Lets a capture step hand back its outcome through two callbacks, one for each kind.
 */
package capture

import androidx.camera.core.ImageProxy
import app.bridge.CompleterValue

// Receives the images a reader yields, or the error when none could be taken.
interface ImageSink {
    fun onImage(image: ImageProxy)
    fun onError(error: CompleterValue)
}
