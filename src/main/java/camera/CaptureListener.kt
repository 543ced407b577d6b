/*
 * Single-method predicate a capture session tests against each completed capture result.
 */
package camera

import android.hardware.camera2.TotalCaptureResult

/** Waits on capture results; returns true once [result] is the one it waited for. */
fun interface CaptureListener {
    fun matches(result: TotalCaptureResult): Boolean
}
