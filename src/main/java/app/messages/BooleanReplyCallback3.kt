/*
 * Sends one reply per Result<Boolean>: wrapError's output when it failed, otherwise a list whose
 * sole element is the Boolean.
 */
package app.messages

import io.flutter.plugin.common.BasicMessageChannel

class BooleanReplyCallback3(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Boolean>, Unit> {
    override operator fun invoke(result: Result<Boolean>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // A false result still replies, as [false], not as an empty list.
            reply.reply(listOf(result.getOrNull()))
        }
    }
}
