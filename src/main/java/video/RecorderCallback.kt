package video

import app.video.VideoRecorder

/** Encoder callback of [recorder]; codec errors are handled on the recorder's executor. */
class RecorderCallback(val recorder: VideoRecorder)
