/*
 * Lists flush behaviors: automatic, or flushing only on explicit request.
 */
package events

object LoggerConfig {
    enum class FlushBehavior { AUTO, EXPLICIT_ONLY }
}
