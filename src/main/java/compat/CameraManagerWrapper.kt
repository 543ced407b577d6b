/*
 * Relays camera-available notifications: the callback registered with CameraManager does no work
 * itself, but posts a task carrying the camera id to the given executor.
 */
package compat

import android.hardware.camera2.CameraManager
import app.dispatch.TaskRunner
import java.util.concurrent.Executor

object CameraManagerWrapper {
    /** Availability callback that hands "camera available" to [callback] on [executor]. */
    open class AvailabilityCallback(
        @JvmField val executor: Executor,
        @JvmField val callback: CameraManager.AvailabilityCallback,
    ) : CameraManager.AvailabilityCallback() {
        override fun onCameraAvailable(cameraId: String) = executor.execute(TaskRunner(14, this, cameraId))
    }
}
