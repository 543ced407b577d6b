/*
 * Checks analytics rules by running numbered task runnables and then reading the shared static
 * state in EventCache and EventPredictor. Results depend on ids and queries registered earlier in
 * the same process.
 */
package app.analytics

import app.bridge.EventTaskRunnable
import app.bridge.ResultTaskRunnable
import app.events.EventCache
import app.suggest.EventPredictor
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalyticsAppRulesTest {
    @Test
    fun everySixthBatchOfATrackedIdIsDropped() {
        EventCache.trackedIds.add(1)
        EventCache.excludedIds.add(2)
        EventTaskRunnable(2, 2, listOf("x")).run()
        EventTaskRunnable(2, 3, listOf("x")).run()
        repeat(5) { EventTaskRunnable(2, 1, listOf("e$it")).run() }
        // Pending batches come back newest first, so the five queued batches e0 to e4 are listed
        // from e4 down to e0.
        assertEquals(listOf("e4", "e3", "e2", "e1", "e0"), EventCache.pending())
        EventTaskRunnable(2, 1, listOf("e5")).run()
        // The sixth batch leaves no pending entries and records no flush.
        assertEquals(0, EventCache.pending().size + EventCache.flushCount)
    }

    @Test
    fun buttonTextIsMappedToAnEvent() {
        ResultTaskRunnable(7, "p1", "Add to Cart").run()
        ResultTaskRunnable(7, "p2", "Display").run()
        assertEquals("fb_mobile_add_to_cart", EventPredictor.processedQueries["p1"])
        assertEquals("other", EventPredictor.processedQueries["p2"])
    }
}
