package autologging

// Logs events the app records on its own; the guard keys its failures on this class.
object AutoEventLogger
