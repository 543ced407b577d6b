package core

/** What a cancellation hands its listener. */
class CancelResult(@JvmField val token: Any?)
