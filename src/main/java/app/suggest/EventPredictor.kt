package app.suggest

import java.util.Collections

// Predicts which standard event a button's text stands for.
class EventPredictor {
    companion object Processor {
        // Predicted event per queried path; "other" when no rule matched.
        @JvmField
        val processedQueries: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

        private val rules = listOf(
            Regex("add to (cart|bag|basket)") to "fb_mobile_add_to_cart",
            Regex("\\b(buy|checkout|check out|pay|purchase|order)\\b") to "fb_mobile_purchase",
            Regex("sign ?up|register|create account") to "fb_mobile_complete_registration",
            Regex("search") to "fb_mobile_search",
        )

        // Only the text decides; `dense` (view features) is not read by these rules.
        @JvmStatic
        fun process(queriedEvent: String, buttonText: String, dense: FloatArray): String {
            val text = buttonText.lowercase()
            val event = rules.firstOrNull { it.first.containsMatchIn(text) }?.second ?: "other"
            processedQueries[queriedEvent] = event
            return event
        }
    }
}
