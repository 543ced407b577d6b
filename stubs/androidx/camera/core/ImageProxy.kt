// Stand-in for CameraX's ImageProxy: an image, its pixel planes and its capture info.
package androidx.camera.core

/**
 * Lacks CameraX ImageProxy's format and crop rect accessors.
 */
interface ImageProxy {
    val imageInfo: Info
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>

    fun close()

    // One plane of pixel data: rows rowStride bytes apart, pixels pixelStride bytes apart.
    interface PlaneProxy {
        val buffer: java.nio.ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }

    interface Info {
        val tagBundle: Any?
        val timestamp: Long
    }
}
