package app.media

import android.media.MediaFormat

/** Output format reported by an encoder; kind tells which encoder callback built it. */
class OutputConfig(val mediaFormat: MediaFormat?, val kind: Int)
