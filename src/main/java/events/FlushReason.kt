/*
 * Lists why queued events were flushed; EventQueue sends the name as flush_reason.
 */
package events

enum class FlushReason { EXPLICIT, TIMER, EVENT_THRESHOLD }
