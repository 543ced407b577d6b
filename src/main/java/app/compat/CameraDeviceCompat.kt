/*
 * Re-posts every CameraDevice state event onto the caller's executor. onError builds its task
 * inline and calls callback.onError. Opened, disconnected and closed events go to shared
 * app.bridge runnables, each given a kind number, the holder and the device.
 */
package app.compat

import android.hardware.camera2.CameraDevice
import app.bridge.CaptureTaskRunnable
import app.bridge.ResultTaskRunnable
import app.bridge.TaskRunnable
import java.util.concurrent.Executor

object CameraDeviceCompat {
    /** Passes each camera device callback on to [callback] on [executor]. */
    class CameraStateHolder(private val executor: Executor, @JvmField val callback: CameraDevice.StateCallback) :
        CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) = executor.execute(ResultTaskRunnable(13, this, camera))

        override fun onDisconnected(camera: CameraDevice) = executor.execute(CaptureTaskRunnable(21, this, camera))

        override fun onError(camera: CameraDevice, error: Int) = executor.execute { callback.onError(camera, error) }

        override fun onClosed(camera: CameraDevice) = executor.execute(TaskRunnable(12, this, camera))
    }
}
