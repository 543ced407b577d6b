package surface

import android.util.Size

/** Resolution and rotation a preview surface is requested with. */
class SurfaceSpec(@JvmField val resolution: Size, @JvmField val rotationDegrees: Int)
