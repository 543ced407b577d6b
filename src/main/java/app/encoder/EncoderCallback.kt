package app.encoder

import app.media.OutputConfig

interface EncoderCallback {
    fun onOutputConfig(config: OutputConfig)
}
