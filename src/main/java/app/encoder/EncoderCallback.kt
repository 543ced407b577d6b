/*
 * Single-method listener, usable as a lambda, that receives an encoder's OutputConfig.
 */
package app.encoder

import app.media.OutputConfig

fun interface EncoderCallback {
    fun onOutputConfig(config: OutputConfig)
}
