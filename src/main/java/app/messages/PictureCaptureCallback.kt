package app.messages

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.location.Location
import android.os.WorkSource
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class PictureCaptureCallback(
    val owner: CameraController,
    val continuation: CancellableContinuation<Boolean>,
    val outputOptions: ImageCapture.OutputFileOptions
) : ImageCapture.OnImageSavedCallback {
    override fun onError(exception: ImageCaptureException) {
        Log.e("C2.c", "Error capturing picture", exception)
        continuation.resume(false)
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // The image is re-filtered only when a color matrix is set and it differs from the default
        // one; otherwise the saved file is left untouched.
        owner.colorMatrix?.let { colorMatrix ->
            if (owner.defaultColorMatrix != colorMatrix) {
                // Read the saved EXIF data first so it can be written back after re-encoding
                val exif = ExifInterface(outputFileResults.savedUri!!.path!!)

                val originalImage = BitmapFactory.decodeFile(outputFileResults.savedUri?.path)
                val filtered = Bitmap.createBitmap(originalImage.width, originalImage.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(filtered)
                val paint = Paint()
                // ColorMatrixColorFilter reads the values as a 4x5 matrix of 20 floats.
                val filter = ColorMatrixColorFilter(colorMatrix.map { it.toFloat() }.toFloatArray())
                paint.colorFilter = filter
                canvas.drawBitmap(originalImage, 0f, 0f, paint)

                try {
                    // This overwrites the captured file in place. An IOException is only logged,
                    // so the location tagging and resume below still run.
                    FileOutputStream(outputFileResults.savedUri?.path).use { out -> filtered.compress(Bitmap.CompressFormat.JPEG, 100, out) }
                    exif.saveAttributes()
                } catch (error: IOException) {
                    error.printStackTrace()
                }
            }
        }

        // On this path the continuation is resumed only from tagAndResume, after the location
        // lookup has finished.
        if (owner.config.tagLocation) {
            fun tagAndResume(location: Location?) {
                // The file is reopened here so the tag is written into the final, possibly
                // re-encoded, JPEG.
                val exif = ExifInterface(outputFileResults.savedUri!!.path!!)
                outputOptions.metadata.location = location
                exif.setGpsInfo(location)
                exif.saveAttributes()
                continuation.resume(true)
            }

            if (owner.config.tagLocation &&
                ContextCompat.checkSelfPermission(owner.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                val client = owner.fusedLocationClient
                val token = owner.cancellationTokenSource.token

                // Ask for the current location, tied to the owner's cancellation token
                A3.b_2.i(100)
                val request = com.google.android.gms.location.CurrentLocationRequest(60000L, 0, 100, Long.MAX_VALUE, false, 0, null, WorkSource(null), null)
                if (token != null) {
                    com.google.android.gms.common.internal.Preconditions.checkArgument(!token.isCancellationRequested, "cancellationToken may not be already canceled")
                }
                val builder = com.google.android.gms.common.api.internal.TaskApiCall.Builder<Any, Location>()
                builder.autoResolveMissingFeatures = true
                builder.remoteCall = com.google.android.gms.common.api.internal.a0_2(request, token)
                builder.methodKey = 2415
                var task: Task<Location> = client.c(0, builder.build())
                if (token != null) {
                    val source = TaskCompletionSource<Location>(token)
                    task.continueWith(G2.c_2(source))
                    task = source.task
                }
                // A failed or cancelled lookup tags a null location, as without permission.
                task.addOnCompleteListener { tagAndResume(if (it.isSuccessful) it.result else null) }
            } else {
                // Without location permission the capture still succeeds and is tagged with a null
                // location.
                tagAndResume(null)
            }
        } else if (continuation.isActive) {
            // Resume only while the continuation is still waiting for a result
            continuation.resume(true)
        }
    }
}
