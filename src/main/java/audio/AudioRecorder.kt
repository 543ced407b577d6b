/*
 * Thin wrapper that starts and stops recording on one AudioRecord.
 */
package audio

import android.media.AudioRecord

/** Audio stream read from the device's [AudioRecord]. */
class AudioRecorder(private val record: AudioRecord) {
    fun start() = record.startRecording()

    fun stop() = record.stop()
}
