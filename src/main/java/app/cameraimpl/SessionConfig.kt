/*
 * Holds a session's surface list, plus builders that collect repeating-request and session stream
 * callbacks into mutable lists.
 */
package app.cameraimpl

import android.view.Surface
import app.video.StreamCallback

/** The surfaces a use case needs in the capture session. */
class SessionConfig(val surfaces: List<Surface>) {
    open class BaseBuilder {
        @JvmField
        val captureBuilder = CaptureBuilder()

        @JvmField
        val sessionCallbacks = ArrayList<StreamCallback>()
    }

    /** Callbacks of the repeating capture request. */
    class CaptureBuilder {
        @JvmField
        val callbacks = ArrayList<StreamCallback>()
    }

    /**
     * Adds nothing to BaseBuilder; it serves as the concrete type to instantiate.
     */
    class Builder : BaseBuilder()
}
