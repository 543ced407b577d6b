/*
 * Converts to and from a five-element list ordered as format, width, height, bytes, planes.
 * fromList widens any Number size to Long and throws on a short list or a wrong type.
 */
package app.messages

// An analysed frame as exchanged with the app side: raw bytes (JPEG or NV21) or YUV planes.
class AnalysisImage(
    val format: String,
    val width: Long,
    val height: Long,
    val bytes: ByteArray?,
    val planes: List<Any?>?,
) {
    fun toList(): List<Any?> = listOf(format, width, height, bytes, planes)

    companion object {
        fun fromList(list: List<Any?>) = AnalysisImage(
            list[0] as String, (list[1] as Number).toLong(), (list[2] as Number).toLong(),
            list[3] as ByteArray?, list[4] as List<Any?>?
        )
    }
}
