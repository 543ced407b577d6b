/*
 * A namespace for Result, which carries only the saved image's Uri.
 */
package app.bridge

import android.net.Uri

// Results of a still capture saved to disk.
object CaptureOutcome {
    class Result(@JvmField val savedUri: Uri)
}
