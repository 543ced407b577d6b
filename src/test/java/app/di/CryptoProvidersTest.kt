/*
 * Robolectric tests for ContentProviderConfigLoader, built here around three different things: a
 * resolver wrapper, an event logger and a task completion source. A fake provider serves fixed
 * rows to show how a repeated key resolves. The last test covers a memoizing provider, lenient
 * formatting and two throwable suppressors.
 */
package app.di

import android.content.*
import android.database.MatrixCursor
import android.location.Location
import android.net.Uri
import android.os.Bundle
import app.measurement.EventLogger
import app.storage.SupplierAdapter
import com.google.android.gms.internal.measurement.x2_2
import com.google.android.gms.tasks.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import suppression.ThrowableSuppressor
import suppression.legacy.LegacyStartupSuppressor

class CryptoCfgProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Rows come back in insertion order with key a twice, so a reader that keeps the last value
     * per key ends with a=3 and b=2.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("k", "v")).apply { addRow(arrayOf("a", "1")); addRow(arrayOf("b", "2")); addRow(arrayOf("a", "3")) }
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class CryptoProvidersTest {
    private fun load(authority: String) = ContentProviderConfigLoader(
        x2_2(RuntimeEnvironment.getApplication().contentResolver, Uri.parse("content://$authority/x"))).loadConfig()

    @Test
    fun loadConfigLastRowWins() {
        // Registers the provider under authority cfg so the Uri built by load resolves to it.
        Robolectric.setupContentProvider(CryptoCfgProvider::class.java, "cfg")
        assertEquals(mapOf("a" to "3", "b" to "2"), load("cfg"))
    }

    @Test
    fun onEventAndThen() {
        val logger = EventLogger(EventLogger.Service(SupplierAdapter(0)))
        // An empty origin is logged as one event with origin auto and name _err, while origin app
        // throws IllegalStateException instead.
        ContentProviderConfigLoader(logger).onEvent("", "x", Bundle())
        assertEquals("auto" to "_err", logger.events.single().let { it.origin to it.name })
        assertThrows(IllegalStateException::class.java) { ContentProviderConfigLoader(logger).onEvent("app", "x", Bundle()) }
        val location = Location("gps")
        val source = TaskCompletionSource<Location>()
        ContentProviderConfigLoader(source).then(Tasks.forResult(location))
        assertSame(location, source.task.result)
    }

    @Test
    fun doubleCheckLenientFormatAndSuppressor() {
        var calls = 0
        val provider = DoubleCheckProvider.of(ScopedProvider { ++calls })
        // Both gets return 1, so the supplier ran once and its value was kept.
        assertEquals(listOf(1, 1), listOf(provider.get(), provider.get()))
        // The two placeholders take 1 and 2, and the leftover argument 3 is appended in brackets,
        // giving a1b2 [3].
        assertEquals("a1b2 [3]", SupplierAdapter.lenientFormat("a%sb%s", 1, 2, 3))
        val cause = Exception()
        LegacyStartupSuppressor().suppress(cause, Error())
        ThrowableSuppressor().suppress(cause, Error())
        // Each suppressor attaches its Error to the same cause, so it ends with two suppressed
        // throwables.
        assertEquals(2, cause.suppressed.size)
    }
}
