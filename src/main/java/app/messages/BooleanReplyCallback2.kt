/*
 * Answers a Flutter channel message from a Result<Boolean>: an exception goes out via wrapError, a
 * value as a single-element list.
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class BooleanReplyCallback2(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Boolean>, Unit> {
    override operator fun invoke(result: Result<Boolean>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // Only reached without an exception, so the list holds the Boolean itself.
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
