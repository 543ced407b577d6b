/*
 * Turns a Result<Boolean> into one Flutter channel reply: a failure is passed through wrapError, a
 * success becomes a one-element list.
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class BooleanReplyCallback(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Boolean>, Unit> {
    override operator fun invoke(result: Result<Boolean>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // On success getOrNull yields the Boolean, so true replies as [true].
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
