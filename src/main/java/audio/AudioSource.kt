/*
 * Drives the AudioRecorder from two inputs: the source state set by changeState and the buffer
 * provider state passed to applyProviderState. The capturing flag keeps start and stop calls
 * paired, so repeated ACTIVE updates start the recorder once.
 */
package audio

import app.bridge.Logger
import app.buffer.BufferProvider

/**
 * Audio source feeding an encoder's buffer provider. Audio is captured only while the source is
 * STARTED and the provider is ACTIVE.
 */
class AudioSource(private val recorder: AudioRecorder) {
    enum class State { CONFIGURED, STARTED, RELEASED }

    var state = State.CONFIGURED
        private set
    var providerState: BufferProvider.State? = null
        private set
    private var capturing = false

    /**
     * Changing state alone neither starts nor stops the recorder; it takes effect at the next
     * applyProviderState.
     */
    fun changeState(newState: State) {
        Logger.debug("AudioSource", "Transitioning internal state: $state --> $newState")
        state = newState
    }

    fun applyProviderState(newState: BufferProvider.State) {
        providerState = newState
        if (state == State.STARTED && newState == BufferProvider.State.ACTIVE) {
            if (!capturing) {
                capturing = true
                recorder.start()
            }
        } else {
            // Any other combination, such as STARTED with an inactive provider, stops capture if
            // it was running.
            stopCapture()
        }
    }

    fun stopCapture() {
        if (capturing) {
            capturing = false
            recorder.stop()
        }
    }
}
