package app.buffer

/** Source of input buffers whose availability is observed as a [State]. */
interface BufferProvider {
    enum class State { ACTIVE, INACTIVE }
}
