/*
 * Converts a finished Result<Boolean> into the channel's reply: wrapError for an exception, a
 * one-element list for the value.
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class BooleanReplyCallback6(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Boolean>, Unit> {
    override operator fun invoke(result: Result<Boolean>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // A success of false replies as [false].
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
