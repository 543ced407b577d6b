/*
 * A source of camera images. acquireLatestImage may return null when no image is ready.
 */
package shared

import androidx.camera.core.ImageProxy

/** A source of camera images that tells a listener when one is ready. */
interface ImageReaderProxy {
    fun acquireLatestImage(): ImageProxy?

    fun interface OnImageAvailableListener {
        fun onImageAvailable(reader: ImageReaderProxy)
    }
}
