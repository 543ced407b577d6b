package app.cameraimpl

import android.view.Surface
import app.video.StreamCallback

/** The surfaces a use case needs in the capture session and the callbacks told about its captures. */
class SessionConfig(val surfaces: List<Surface>, val callbacks: List<StreamCallback>) {
    open class BaseBuilder {
        @JvmField
        val surfaces = ArrayList<Surface>()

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

    class Builder : BaseBuilder() {
        fun build() = SessionConfig(surfaces.toList(), captureBuilder.callbacks + sessionCallbacks)
    }
}
