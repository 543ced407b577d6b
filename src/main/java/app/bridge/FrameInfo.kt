package app.bridge

import android.graphics.Matrix

// Capture details of an analysed frame.
class FrameInfo(
    @JvmField val tagBundle: Any?,
    @JvmField val timestamp: Long,
    @JvmField val rotationDegrees: Int,
    @JvmField val sensorToBufferTransform: Matrix,
)
