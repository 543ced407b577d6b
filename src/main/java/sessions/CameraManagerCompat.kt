/*
 * Wraps a camera availability callback so that camera-unavailable events are handed to an
 * executor.
 */
package sessions

import android.hardware.camera2.CameraManager
import app.bridge.ActionRunnable
import compat.CameraManagerWrapper
import java.util.concurrent.Executor

object CameraManagerCompat {
    /** Runs both availability changes of [wrapped] on [executor]. */
    class AvailabilityCallbackWrapper(executor: Executor, @JvmField val wrapped: CameraManager.AvailabilityCallback) :
        CameraManagerWrapper.AvailabilityCallback(executor, wrapped) {
        /**
         * Posts an ActionRunnable with this wrapper and the camera id, instead of running on the
         * caller's thread.
         */
        override fun onCameraUnavailable(cameraId: String) = executor.execute(ActionRunnable(13, this, cameraId))
    }
}
