package shared

import options.ConfigKeys

// A use case's camera options, read by key.
class CameraConfig(private val options: Map<ConfigKeys.Key<*>, Any?>) {
    // The stored value, or valueIfMissing when the key is absent.
    @Suppress("UNCHECKED_CAST")
    fun <T> retrieveOption(key: ConfigKeys.Key<T>, valueIfMissing: T?): T =
        (if (options.containsKey(key)) options[key] else valueIfMissing) as T
}
