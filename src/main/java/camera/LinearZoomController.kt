/*
 * Holds one camera's zoom bounds and current ratio, which starts at minRatio, in fields readable
 * from any thread.
 */
package camera

import java.util.concurrent.Executor

/** Zoom of one camera: a linear zoom (0..1) maps onto the ratio range [minRatio]..[maxRatio]. */
class LinearZoomController(@JvmField val executor: Executor, @JvmField val minRatio: Float, @JvmField val maxRatio: Float) {
    @Volatile @JvmField var active = true
    @Volatile @JvmField var zoomRatio = minRatio
}
