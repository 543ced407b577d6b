/*
 * Switches the torch of one camera id and reports the outcome through a future completer: success
 * completes it with null, while anything setTorchMode throws fails it instead.
 */
package camera

import android.hardware.camera2.CameraManager
import androidx.concurrent.futures.CallbackToFutureAdapter

/** Controls of one camera device. */
class CameraController(manager: CameraManager, cameraId: String) {
    @JvmField val torchControl = TorchControl(manager, cameraId)

    class TorchControl(private val manager: CameraManager, private val cameraId: String) {
        /** Switches the camera's torch; the completer fails with the manager's error. */
        fun enableTorch(completer: CallbackToFutureAdapter.Completer<Any?>, on: Boolean) {
            try {
                manager.setTorchMode(cameraId, on)
                // Reached only when setTorchMode returned without throwing, so a null result means
                // the manager accepted the request.
                completer.set(null)
            } catch (e: Exception) {
                completer.setException(e)
            }
        }
    }

    class TorchRequest(@JvmField val controller: CameraController)
}
