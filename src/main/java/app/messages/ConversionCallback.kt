package app.messages

import io.flutter.plugin.common.BasicMessageChannel

// Replies [image] for a converted frame, or the wrapped error.
class ConversionCallback(private val reply: BasicMessageChannel.Reply<Any?>) :
    Function1<Result<AnalysisImage>, Unit> {
    override operator fun invoke(result: Result<AnalysisImage>) {
        val throwable = result.exceptionOrNull()
        reply.reply(if (throwable != null) wrapError(throwable) else listOf(result.getOrNull()))
    }
}
