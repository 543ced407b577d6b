/*
 * Tests the channel message plumbing: reply callbacks, message handlers and the shared codec.
 * Every handler under test answers through one reply that appends to a shared list, so the
 * assertions read replies by call order.
 */
package app.messages

import app.analytics.MultiHandler
import app.bridge.*
import io.flutter.plugin.common.BasicMessageChannel
import options.ConfigKeys
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shared.CameraConfig

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val replies = mutableListOf<List<*>>()
    /**
     * Each reply is a list; a success holds the value and a failure starts with the exception's
     * simple class name.
     */
    private val reply = BasicMessageChannel.Reply<Any?> { replies += it as List<*> }
    private val image = AnalysisImage("nv21", 2, 2, byteArrayOf(1), null)

    @Test
    fun replies() {
        BooleanReplyCallback(reply)(Result.success(true))
        NullReplyCallback(reply)(Result.failure(IllegalStateException()))
        ListReplyCallback(reply)(Result.success(listOf(1)))
        FeatureHandler(3).onMessage(null, reply)
        FeatureHandler(0).onMessage(null, reply)
        MultiHandler(3).onMessage(listOf(image, 1), reply)
        CallbackDispatcher(object : ImageConversionApi {
            override fun convertImage(image: AnalysisImage, callback: (Result<AnalysisImage>) -> Unit) =
                callback(Result.success(image))
        }, 2).onMessage(listOf(image), reply)
        // Order of calls fixes the indexes: 0 boolean, 2 list, 3 FeatureHandler(3); 1, 4 and 5 are
        // the failed result, FeatureHandler(0) and MultiHandler; 6 is the converted image.
        assertEquals(listOf(listOf(true), listOf(listOf(1)), listOf(true)), listOf(replies[0], replies[2], replies[3]))
        assertEquals("IllegalStateException", replies[1][0])
        assertEquals("NotImplementedError", replies[4][0])
        assertEquals("Exception", replies[5][0])
        assertSame(image, replies[6][0])
    }

    @Test
    fun codecRoundTrip() {
        val codec = CodecRegistry.codec
        // 1L shl 40 does not fit an Int, and 300 two-byte characters make a 600-byte UTF-8 string.
        val msg = listOf(null, true, 7, 1L shl 40, 1.5, "é".repeat(300), mapOf("k" to image))
        val back = codec.decodeMessage(codec.encodeMessage(msg)) as List<*>
        assertEquals(msg.dropLast(1), back.dropLast(1))
        val img = (back[6] as Map<*, *>)["k"] as AnalysisImage
        // Width returns as Long 2 though the image was built with Int 2.
        assertEquals(listOf("nv21", 2L, null), listOf(img.format, img.width, img.planes))
        assertArrayEquals(byteArrayOf(1), img.bytes)
    }

    @Test
    fun selectionOption() {
        val option = SelectionConfig.Option()
        // The option stored under ConfigKeys.SELECTION comes back as the same instance; an empty
        // config gives null.
        assertSame(option, MultiHandler.readSelectionOption(CameraConfig(mapOf(ConfigKeys.SELECTION to option))))
        assertNull(MultiHandler.readSelectionOption(CameraConfig(emptyMap())))
    }
}
