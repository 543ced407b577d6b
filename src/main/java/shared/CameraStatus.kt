package shared

/** Lifecycle states of a camera. */
enum class CameraStatus { PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED, RELEASING, RELEASED }
