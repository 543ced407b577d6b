/*
 * Packages a deferred action as a Runnable so it can be posted to an executor or handler. run
 * picks one of thirteen branches by kind: 0 through 11 plus a fallback for every other value. Each
 * branch casts owner and value to the types it expects, so a mismatched pair fails with
 * ClassCastException on the thread that runs it. The branches cover surface delivery, completer
 * handoff, cancellation notice, preview surface setup, billing history queries, fragment
 * transition completion, codec error routing, Firebase helpers, image compression, capture
 * listener matching and camera close callbacks.
 */
package app.bridge

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.TotalCaptureResult
import android.media.MediaCodec
import android.util.Log
import android.view.Surface
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.SpecialEffectsController
import app.dispatch2.CompleterHolder
import billing.BillingClient
import camera.CaptureListener
import camera.CaptureSession
import com.appsflyer.internal.AFj1uSDK
import com.google.android.gms.tasks.TaskCompletionSource
import consumers.SurfaceConsumer
import core.CancelResult
import core.CancelState
import debug.DebugFlags
import app.compat.CameraDeviceCompat.CameraStateHolder
import errors.ErrorReporter
import exif.ExifReader
import formats.ImageFormatRegistry
import imaging.ImageSaveHandler
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import logging.ImageCompressLogger
import app.video.VideoRecorder
import app.processing.CameraSession
import session.CameraSurfaceTarget
import startup.StartupTask
import video.RecorderCallback

/** Runnable that performs one of several deferred actions selected by [kind]. */
class TaskRunnable(
    val kind: Int,
    val owner: Any?,
    val value: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (owner as SurfaceConsumer).accept(SurfaceEvent(3, value as Surface))
            1 -> {
                val holder = owner as CompleterHolder
                // reset runs before the check, so the holder is reset even when a null handler
                // makes check throw IllegalStateException.
                holder.reset()
                check(holder.handler != null) { "One and only one callback is allowed." }
                holder.handler!!.complete(value as CompleterValue)
            }
            2 -> {
                val holder = owner as CancelState
                // The listener hears of cancellation only if the flag is already set when this
                // runs. A cancel that arrives afterwards is not reported by this runnable.
                if (holder.cancelled.get()) {
                    val result = value as CancelResult
                    holder.listener.onCancel(result.token)
                }
            }
            3 -> {
                val session = owner as CameraSession
                // The holder is activated and prepared before its textureId is read. The texture
                // is sized to the request before the Surface wraps it, so produced buffers match
                // the requested resolution.
                session.openCount++
                val surfaceHolder = session.surfaceHolder
                surfaceHolder.setActive(true)
                surfaceHolder.prepare()
                val texture = SurfaceTexture(surfaceHolder.textureId)
                val bufferSize = (value as SurfaceRequestHolder).size
                texture.setDefaultBufferSize(bufferSize.width, bufferSize.height)
                val surface = Surface(texture)
                // provide receives the surface with the session handler and a CameraSurfaceTarget
                // holding session, texture and surface. The frame listener is attached only after
                // the surface has been handed over.
                value.provide(surface, session.handler, CameraSurfaceTarget(session, texture, surface))
                texture.setOnFrameAvailableListener(session, session.frameListener)
            }
            4 -> {
                val client = owner as BillingClient
                val task = value as StartupTask
                // The query gets a fresh ArrayList copy of the listeners, so it works on a
                // snapshot. Nothing runs while BillingClient is disabled, and failures are
                // reported to ErrorReporter rather than thrown.
                if (!ErrorReporter.isDisabled(BillingClient::class.java)) {
                    try {
                        client.queryHistory(ArrayList(client.listeners), task)
                    } catch (throwable: Throwable) {
                        ErrorReporter.report(throwable, BillingClient::class.java)
                    }
                }
            }
            5 -> {
                val operation = owner as SpecialEffectsController.Operation
                val effect = value as DefaultSpecialEffectsController.SpecialEffectsInfo
                // Only the log line depends on VERBOSE logging for FragmentManager. completeEffect
                // runs either way.
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
                operation.completeEffect(effect)
            }
            6 -> AFj1uSDK.f(owner as AFj1uSDK, value as Runnable)
            7 -> {
                val recorder = (owner as RecorderCallback).recorder
                // CONFIGURING, RESETTING and ERROR ignore the codec error; every other state reports
                // it with code 1.
                when (recorder.state) {
                    VideoRecorder.State.CONFIGURING, VideoRecorder.State.RESETTING, VideoRecorder.State.ERROR -> Unit
                    VideoRecorder.State.PENDING_RECORDING, VideoRecorder.State.PENDING_PAUSED, VideoRecorder.State.IDLING,
                    VideoRecorder.State.RECORDING, VideoRecorder.State.PAUSED, VideoRecorder.State.STOPPING -> {
                        // value is cast only in reporting states, so in the ignored states a value
                        // that is not a CodecException does not throw.
                        val exception: Throwable = value as MediaCodec.CodecException
                        recorder.onError(1, exception.message, exception)
                    }
                }
            }
            8 -> {
                val source = value as TaskCompletionSource<Void>
                FlutterFirebaseAnalyticsPlugin.i(owner as FlutterFirebaseAnalyticsPlugin, source)
            }
            9 -> {
                val source = value as TaskCompletionSource<Void>
                FlutterFirebaseMessagingPlugin.l(owner as Map<String, Any>, source)
            }
            10 -> {
                val handler = owner as ImageSaveHandler
                val context = value as Context
                // Arguments are read by position: 0 source path, 1 and 2 width and height, 3
                // output width, 4 output path, 5 rotation, 6 whether to read EXIF, 7 format key, 8
                // exporting flag, 9 quality, 10 output height. A shorter list or a wrong element
                // type throws here.
                val args = handler.call.arguments as List<*>
                val path = args[0] as String
                val width = args[1] as Int
                val height = args[2] as Int
                val outputWidth = args[3] as Int
                val outputPath = args[4] as String
                val rotation = args[5] as Int
                var oldOrientation = 0
                if (args[6] as Boolean) {
                    val original = File(path)
                    // Any EXIF read failure is swallowed and leaves orientation 0, so the image is
                    // treated as upright.
                    try {
                        oldOrientation = ExifReader(original.absolutePath).orientation()
                    } catch (ignored: Exception) {
                    }
                }
                val imageFormat = args[7] as Int
                val exporting = args[8] as Boolean
                val quality = args[9] as Int
                val outputHeight = args[10] as Int
                val format = ImageFormatRegistry.formats.get(imageFormat)
                // An unregistered format key replies null and returns before the output file is
                // opened.
                if (format == null) {
                    ImageCompressLogger.d("No support format.")
                    handler.reply(null)
                    return
                }
                var sourceWidth = width
                var sourceHeight = height
                // For a 90 or 270 degree EXIF orientation, width and height are swapped and the
                // EXIF angle is added to the requested rotation. For example, width 4000, height
                // 3000, rotation 90 and orientation 90 give a source of 3000 by 4000 and
                // finalRotation 180.
                if (oldOrientation == 90 || oldOrientation == 270) {
                    sourceWidth = height
                    sourceHeight = width
                }
                val finalRotation = rotation + oldOrientation
                var output: OutputStream? = null
                // Success replies with the output path and any exception replies null, printing
                // the stack trace only when DebugFlags.enabled. The stream is closed in finally on
                // both paths whenever it was opened.
                try {
                    output = FileOutputStream(File(outputPath))
                    format.compress(context, path, output, sourceWidth, sourceHeight, outputWidth, finalRotation, exporting, quality, outputHeight)
                    handler.reply(outputPath)
                } catch (ex: Exception) {
                    if (DebugFlags.enabled) {
                        ex.printStackTrace()
                    }
                    handler.reply(null)
                } finally {
                    if (output != null) {
                        output.close()
                    }
                }
            }
            11 -> {
                val session = owner as CaptureSession
                // Matching listeners are gathered first and removed after the loop, because
                // removing from the collection while iterating it would throw
                // ConcurrentModificationException on standard collections. Each listener is
                // dropped from the session once it matches a result.
                val done = HashSet<CaptureListener>()
                val listeners = session.listeners
                for (listener in listeners) {
                    if (listener.matches(value as TotalCaptureResult)) {
                        done += listener
                    }
                }
                if (done.isNotEmpty()) {
                    listeners -= done
                }
            }
            else -> (owner as CameraStateHolder).callback.onClosed(value as CameraDevice)
        }
    }
}
