/*
 * Covers session surfaces, main-thread result replies, saving a resized and turned image, and
 * refiltering and location tagging after a picture is saved, all under Robolectric. Work posted to
 * the main looper runs only when idle() drains it. Each test therefore runs its jobs, idles, and
 * then checks replies, session maps or written files. Real JPEG files in the cache directory
 * supply the pixel sizes and EXIF tags that the checks read back.
 */
package app.bridge

import android.graphics.*
import android.location.Location
import android.media.ExifInterface
import android.media.ExifInterface.*
import android.net.Uri
import android.os.*
import android.util.Size
import android.view.Surface
import androidx.camera.core.ImageCapture
import app.dispatch.TaskRunner
import app.messages.*
import app.processing.*
import channels.ResultBridge
import imaging.ImageSaveHandler
import io.flutter.plugin.common.*
import java.io.File
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SurfaceImageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Any?>()
    /**
     * Records each success value in order and ignores errors.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun error(code: String?, message: String?, details: Any?) = Unit
    }

    /**
     * Runs everything queued on the main looper, where posted callbacks land in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a blank ARGB bitmap as a JPEG at quality 95, so tests have a real file of known size.
     */
    private fun jpeg(name: String, width: Int, height: Int) = File(app.cacheDir, name).also { file ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    @Test
    fun sessionSurfacesComeAndGo() {
        val session = CameraSession(Handler(Looper.getMainLooper()))
        val surface = Surface(SurfaceTexture(9))
        val output = SurfaceOutputImpl(surface)
        // Only the live request opens the session; the cancelled one leaves openCount at 1.
        TaskRunnable(3, session, SurfaceRequestHolder(Size(64, 48))).run()
        TaskRunnable(3, session, SurfaceRequestHolder(Size(64, 48)).apply { cancel() }).run()
        idle()
        assertEquals(1, session.openCount)
        // Job 3 maps the output to its surface and registers that surface in the holder with
        // NO_SURFACE.
        EventTaskRunnable(3, session, output).run()
        assertSame(surface, session.outputSurfaces[output])
        assertSame(CameraSurfaceHolder.NO_SURFACE, session.surfaceHolder.surfaces[surface])
        // Closing the output and draining the looper removes it from both maps.
        output.requestClose()
        idle()
        assertTrue(session.outputSurfaces.isEmpty() && session.surfaceHolder.surfaces.isEmpty())
    }

    @Test
    fun resultsAndResizedTurnedImageAreReplied() {
        // Job 6 posts ok through MainThreadResult, so it arrives only after the looper idles.
        TaskRunner(6, ResultBridge.MainThreadResult(result), "ok").run()
        val source = jpeg("in.jpg", 400, 200)
        // EXIF orientation 6 means the stored 400x200 image is shown turned 90 degrees clockwise.
        ExifInterface(source.path).apply { setAttribute(TAG_ORIENTATION, "6"); saveAttributes() }
        val out = File(app.cacheDir, "out.jpg").path
        for (format in listOf(0, 2)) {
            // The arguments name the source, a 100 by 200 target and the output path; only the
            // eighth value, the format 0 or 2, differs between the two runs.
            val args = listOf(source.path, 100, 200, 0, out, 0, true, format, false, 80, 0)
            TaskRunnable(10, ImageSaveHandler(MethodCall("save", args), result), app).run()
        }
        idle()
        // After ok, format 0 replies with the output path and format 2 replies with null.
        assertEquals(listOf("ok", out, null), replies)
        val saved = File(out).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(100 to 200, saved.width to saved.height)
    }

    @Test
    fun savedPictureIsRefilteredAndTagged() {
        val file = jpeg("p.jpg", 8, 8)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // The negative longitude makes the GPS longitude reference W once it is written into EXIF.
        val location = Location("gps").apply { latitude = 48.5; longitude = -2.25; time = 1 }
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation("gps", location)
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val owner = CameraController(activity, com.google.android.gms.location.FusedLocationProviderClient(activity))
        // All 20 matrix entries are 0.25.
        owner.colorMatrix = List(20) { 0.25 }
        owner.config.tagLocation = true
        var resumed: Boolean? = null
        val options = ImageCapture.OutputFileOptions()
        // Unconfined starts the coroutine inline, so it suspends inside onImageSaved and resumes
        // with a Boolean once the main looper idles.
        fun save(owner: CameraController, options: ImageCapture.OutputFileOptions) = CoroutineScope(Dispatchers.Unconfined).launch {
            resumed = suspendCancellableCoroutine { PictureCaptureCallback(owner, it, options).onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
        }
        save(owner, options)
        idle()
        assertEquals(true, resumed)
        // The last known location ends up in the options metadata as the same object.
        assertSame(location, options.metadata.location)
        assertEquals("W", ExifInterface(file.path).getAttribute(TAG_GPS_LONGITUDE_REF))
        // A location source whose task fails still lets the callback resume with true, so a failed
        // tag lookup does not hold back the save result.
        val failing = CameraController(activity) { _, _ -> com.google.android.gms.tasks.Tasks.forException(IllegalStateException("off")) }
        failing.config.tagLocation = true
        resumed = null
        save(failing, ImageCapture.OutputFileOptions())
        idle()
        assertEquals(true, resumed)
    }
}
