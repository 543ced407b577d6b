package app.capture

import java.io.File

// A request as handed to processing: its state and, for captures saved to disk, the target file.
class CaptureStage(@JvmField val requestState: CaptureRequestState, @JvmField val outputOptions: File?)
