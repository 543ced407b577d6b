package app.bridge

import android.graphics.Rect

/** How the camera output maps onto a requested surface. */
data class TransformationInfo(val cropRect: Rect, val rotationDegrees: Int)
