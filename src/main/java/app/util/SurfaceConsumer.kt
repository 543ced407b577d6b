/*
 * Declares a single-method callback, usable as a lambda, that receives one value of T.
 */
package app.util

/** Receives surface events, such as a surface request's outcome. */
fun interface SurfaceConsumer<T> {
    fun accept(value: T)
}
