package app.providers

import app.inject.Provider

// Asks its delegate once, on first get(), and keeps the answer.
class LazyProvider<T> {
    @Volatile
    @JvmField
    var instance: Any? = UNINITIALIZED

    @Volatile
    @JvmField
    var delegate: Provider<*>? = null

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        if (instance === UNINITIALIZED) synchronized(this) {
            if (instance === UNINITIALIZED) {
                instance = delegate!!.get()
                delegate = null
            }
        }
        return instance as T
    }

    companion object {
        @JvmField
        val UNINITIALIZED = Any()
    }
}
