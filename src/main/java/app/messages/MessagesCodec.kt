package app.messages

import io.flutter.plugin.common.MessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Flutter's standard message encoding (little-endian), with AnalysisImage as custom type 128.
object MessagesCodec : MessageCodec<Any?> {
    private const val IMAGE = 128

    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val out = ByteArrayOutputStream()
        write(out, message)
        val bytes = out.toByteArray()
        return ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.LITTLE_ENDIAN).put(bytes).apply { flip() }
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        message.order(ByteOrder.LITTLE_ENDIAN)
        val value = read(message)
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    private fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int, is Short, is Byte -> { out.write(3); put(out, (value as Number).toLong(), 4) }
            is Long -> { out.write(4); put(out, value, 8) }
            is Double -> {
                out.write(6)
                while (out.size() % 8 != 0) out.write(0)
                put(out, value.toRawBits(), 8)
            }
            is String -> { out.write(7); bytes(out, value.toByteArray()) }
            is ByteArray -> { out.write(8); bytes(out, value) }
            is AnalysisImage -> { out.write(IMAGE); write(out, value.toList()) }
            is List<*> -> { out.write(12); size(out, value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.write(13)
                size(out, value.size)
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    private fun put(out: ByteArrayOutputStream, value: Long, count: Int) {
        for (i in 0 until count) out.write((value shr (8 * i)).toInt())
    }

    // Sizes below 254 take one byte; 254 prefixes a 2-byte size, 255 a 4-byte one.
    private fun size(out: ByteArrayOutputStream, size: Int) = when {
        size < 254 -> out.write(size)
        size <= 0xffff -> { out.write(254); put(out, size.toLong(), 2) }
        else -> { out.write(255); put(out, size.toLong(), 4) }
    }

    private fun bytes(out: ByteArrayOutputStream, bytes: ByteArray) {
        size(out, bytes.size)
        out.write(bytes)
    }

    private fun read(buf: ByteBuffer): Any? = when (val type = buf.get().toInt() and 0xff) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buf.int
        4 -> buf.long
        6 -> {
            val rest = buf.position() % 8
            if (rest != 0) buf.position(buf.position() + 8 - rest)
            buf.double
        }
        7 -> String(bytes(buf))
        8 -> bytes(buf)
        12 -> List(size(buf)) { read(buf) }
        13 -> LinkedHashMap<Any?, Any?>().apply {
            repeat(size(buf)) { val key = read(buf); put(key, read(buf)) }
        }
        IMAGE -> AnalysisImage.fromList(read(buf) as List<Any?>)
        else -> throw IllegalArgumentException("Message corrupted, unknown type $type")
    }

    private fun size(buf: ByteBuffer): Int = when (val b = buf.get().toInt() and 0xff) {
        254 -> buf.short.toInt() and 0xffff
        255 -> buf.int
        else -> b
    }

    private fun bytes(buf: ByteBuffer) = ByteArray(size(buf)).also { buf.get(it) }
}
