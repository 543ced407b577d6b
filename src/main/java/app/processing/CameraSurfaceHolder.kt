package app.processing

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface

/** GL side of a camera session: the input texture and the output surfaces drawn to. */
class CameraSurfaceHolder {
    // Output surface -> its EGL surface, NO_SURFACE until one is created for it.
    val surfaces = HashMap<Surface, Any>()
    var textureId = 0
        private set
    private var initialized = false
    private var external = false
    private var glThread: Thread? = null

    /** Whether the input texture is an external (camera) texture. */
    fun setActive(active: Boolean) {
        external = active
    }

    /** Creates and binds the input texture once. */
    fun prepare() {
        if (initialized) return
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        textureId = ids[0]
        GLES20.glBindTexture(if (external) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D, textureId)
        initialized = true
    }

    fun checkInitialized(expected: Boolean) =
        check(initialized == expected) { if (initialized) "Already initialized" else "Not initialized" }

    /** Binds GL work to the calling thread; other threads fail afterwards. */
    fun makeCurrent() {
        val thread = Thread.currentThread()
        check(glThread == null || glThread === thread) { "GL work must stay on $glThread" }
        glThread = thread
    }

    companion object {
        @JvmField
        val NO_SURFACE = Any()
    }
}
