/*
 * Checks camera state first and the range second. It then either sets the controller's zoom ratio
 * or fails the completer, and each branch completes the completer exactly once.
 */
package work

import android.os.OperationCanceledException
import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.LinearZoomController
import zoom.ZoomCallback

/** Applies [zoom] on the controller's executor and completes [completer]; [kind] tags the task. */
class ZoomTask(
    val controller: LinearZoomController,
    val completer: CallbackToFutureAdapter.Completer<Any?>,
    val zoom: ZoomCallback,
    val kind: Int,
) : Runnable {
    override fun run() {
        val linear = zoom.linearZoom
        when {
            !controller.active -> completer.setException(OperationCanceledException("Camera is not active."))
            // NaN also fails this check, since it lies in no float range.
            linear !in 0f..1f -> completer.setException(IllegalArgumentException("linearZoom $linear is not within [0..1]"))
            else -> {
                // Linear in the cropped width: 1/ratio moves evenly from 1/min to 1/max.
                val min = controller.minRatio
                // E.g. min 1, max 4, linear 0.5: 1/(1 + (0.25 - 1) × 0.5) = 1/0.625 = 1.6. Linear
                // 0 gives min and linear 1 gives max.
                controller.zoomRatio = 1f / (1f / min + (1f / controller.maxRatio - 1f / min) * linear)
                completer.set(null)
            }
        }
    }
}
