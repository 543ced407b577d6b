package app.text

object FormatHelper {
    // Formats with the first `count` arguments; `message` names the call if the result is null.
    @JvmStatic
    fun formatChecked(args: Array<Any?>, count: Int, format: String, message: String): String =
        checkNotNull(String.format(format, *args.copyOf(count))) { message }
}
