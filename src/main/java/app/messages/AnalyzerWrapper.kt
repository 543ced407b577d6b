package app.messages

// The analyzer registered with the camera, wrapping the handler frames go to.
class AnalyzerWrapper(@JvmField val handler: Any)
