/*
 * Replies to Flutter from a Result<List>: a failure via wrapError, a success nested in a
 * one-element list, so [a, b] is sent as [[a, b]].
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class ListReplyCallback(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<List<Any?>>, Unit> {
    override operator fun invoke(result: Result<List<Any?>>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
