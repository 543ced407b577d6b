package app.completion

/** One pending completion a registry keeps, by [key], until it is released. */
class CompletionEntry(val key: Any)
