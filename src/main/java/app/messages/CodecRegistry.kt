/*
 * Exposes MessagesCodec as one shared codec, resolved on first access.
 */
package app.messages

import io.flutter.plugin.common.MessageCodec

interface CodecRegistry {
    companion object Codecs {
        val codec: MessageCodec<Any?> by lazy { MessagesCodec }
    }
}
