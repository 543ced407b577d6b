/*
 * Replies once per invocation: the throwable through wrapError if the Result failed, otherwise a
 * list containing just the Boolean value.
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class BooleanReplyCallback5(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Boolean>, Unit> {
    override operator fun invoke(result: Result<Boolean>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // Reached only on success, where getOrNull cannot be null for a Boolean.
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
