/*
 * Typed keys for camera options. As a data class, keys with the same id are equal.
 */
package options

import app.bridge.SelectionConfig

// Keys of the options a camera use-case config holds.
object ConfigKeys {
    data class Key<T>(val id: String)

    @JvmField
    val SELECTION = Key<SelectionConfig.Option>("camera.selection")
}
