package app.messages

import io.flutter.plugin.common.BasicMessageChannel

/** Replies to Flutter with the wrapped error, or with a single null value on success. */
class NullReplyCallback(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<Unit>, Unit> {
    override operator fun invoke(result: Result<Unit>) {
        val throwable = result.exceptionOrNull()
        if (throwable != null) {
            reply.reply(wrapError(throwable))
        } else {
            // Even a Unit result sends a one-element list, matching the shape of the
            // value-returning callbacks.
            reply.reply(listOf(null))
        }
    }
}
