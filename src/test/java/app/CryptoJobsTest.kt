/*
 * Plain JUnit tests without Robolectric. They cover key parsing through MultiHandler,
 * continuation-based storage reads and writes, MapBuilder views, comparators, transport scheduling
 * and small helpers. The storage tests capture each suspended continuation in frame and resume it
 * by hand; the final value lands in result through done.
 */
package app

import aead.*
import ads.*
import app.analytics.MultiHandler
import app.bridge.*
import app.comparison.*
import app.coroutines.ContinuationImpl
import app.coroutines.ContinuationImpl.SUSPENDED
import app.dispatch.CallbackHandler
import app.io.*
import app.storage.*
import com.google.crypto.tink.proto.AesEaxParams
import com.google.crypto.tink.shaded.protobuf.ByteString
import daead.*
import dispatch.*
import kotlinx.coroutines.*
import locking.LockGuard
import maps.views.*
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import permission.PermissionNotDeclaredException
import protos.*
import com.google.crypto.tink.proto.OutputPrefixType.*
import serialization.ParametersSerialization
import startup.*
import transport.*
import java.io.*

class CryptoJobsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val eax = "type.googleapis.com/google.crypto.tink.AesEaxKey"
    private val siv = eax.replace("Eax", "Siv")
    // Both key types share this 16-byte value; the SIV key repeats it to make 32 bytes, matching
    // the 32 expected below.
    private val key = ByteString.copyFrom(ByteArray(16) { it.toByte() })
    private fun eaxKey(iv: Int) = AesEaxKeyProto.newBuilder().setKeyValue(key).setParams(AesEaxParams.newBuilder().setIvSize(iv)).build().toByteString()
    private val sivKey = AesSivKeyProto.newBuilder().setKeyValue(key.concat(key)).build().toByteString()
    // runCatching lets each check read either the parsed key or the exception that was thrown.
    private fun parse(kind: Int, url: String, v: ByteString, t: OutputPrefixType, id: Int? = null) =
        runCatching { MultiHandler(kind).parseParameters(ParametersSerialization(url, v, t, id)) }

    @Test
    fun parsesKeysAndRejectsBadOnes() {
        val k = parse(2, eax, eaxKey(12), LEGACY, 7).getOrThrow() as AesEaxKey
        // The LEGACY prefix maps to the CRUNCHY variant and keeps ID 7; the sizes are key 16, IV
        // 12 and tag 16.
        assertEquals(AesEaxParameters(16, 12, 16, AesEaxParameters.Variant.CRUNCHY) to 7, k.parameters to k.idRequirement)
        // RAW means NO_PREFIX and no ID.
        val s = parse(0, siv, sivKey, RAW).getOrThrow() as AesSivKey
        assertEquals(AesSivParameters(32, AesSivParameters.Variant.NO_PREFIX), s.parameters)
        // Each of these is rejected: a SIV type URL with EAX bytes, an 8-byte IV, and a TINK
        // prefix without an ID.
        assertTrue(parse(2, siv, eaxKey(12), RAW).exceptionOrNull() is IllegalArgumentException)
        assertEquals("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes", parse(2, eax, eaxKey(8), RAW).exceptionOrNull()!!.message)
        assertTrue(parse(1, siv, sivKey, TINK).exceptionOrNull()!!.message!!.contains("ID requirement"))
    }

    private var frame: ContinuationImpl? = null
    private var source: DataSource? = null
    private var result: Any? = null
    private val done = object : ContinuationImpl(null) {
        // Stores whatever the outer operation finally returns.
        override fun invokeSuspend(r: Any?): Any? = r.also { result = it }
    }

    // suspends until resumed
    private val serializer = object : StorageConnection.Serializer<String> {
        override fun getDefaultValue() = "none"
        // readFrom keeps the source and the frame so the test can read the file and resume later;
        // writeTo writes its bytes before suspending.
        override fun readFrom(s: DataSource, f: ContinuationImpl): Any = SUSPENDED.also { source = s; frame = f }
        override fun writeTo(v: String, s: DataSink, f: ContinuationImpl): Any = SUSPENDED.also { s.write(v.toByteArray()); frame = f }
    }

    @Test
    fun storageContinuationsResumeTheirOwners() {
        val file = File(tmp.root, "d/v")
        val storage = StorageConnection(FileLocation(file), serializer)
        // There is no file yet, so the default comes back without suspending.
        assertEquals("none", storage.readScope({ s, _, f -> s.readData(f) }, done))
        assertSame(SUSPENDED, storage.writeScope({ s, _, f -> s.writeData("hi", f) }, done))
        // Resuming the write's frame completes it, leaving hi in the file.
        frame!!.resume(Unit)
        // A read inside the lock sees locked as true; resuming it with the file's text finishes it
        // with hi.
        assertSame(SUSPENDED, storage.readScope({ s, locked, f -> assertTrue(locked); s.readData(f) }, done))
        frame!!.resume(String(source!!.readAll()))
        assertEquals("hi", result)
        // An exception thrown in the write block propagates, and the directory still holds just
        // one file, reading hi.
        assertThrows(IllegalStateException::class.java) { storage.writeScope({ _, _, _ -> error("boom") }, done) }
        assertEquals(listOf("hi"), file.parentFile.listFiles()!!.map { it.readText() })
    }

    @Test
    fun mapViewsAndSerialization() {
        val map = MapBuilder<String, Int>().apply { put("a", 1); put("b", 2); put("c", 1) }
        // The key and value views remove entries from the map, and adding a key gives it a null
        // value, while values.add is unsupported.
        assertTrue(map.keys.remove("a") && map.values.remove(2) && map.keys.add("d"))
        assertEquals(mapOf("c" to 1, "d" to null), map)
        assertThrows(UnsupportedOperationException::class.java) { map.values.add(3) }
        // Before build, the keys view can't be serialized; afterwards it is read-only and
        // serializes as a plain set.
        assertThrows(NotSerializableException::class.java) { ObjectOutputStream(ByteArrayOutputStream()).writeObject(map.keys) }
        map.build()
        assertThrows(UnsupportedOperationException::class.java) { map.keys.addAll(emptyList()) }
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(map.keys) }
        val back = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject() as MutableSet<*>
        assertEquals(setOf("c", "d"), back)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun comparatorsPermissionAndBase() {
        val list = listOf(2, 3, 1) as List<Comparable<Any>>
        // reversed flips each order, giving descending from NaturalOrder and ascending from
        // ReverseNaturalOrder; compareNullable ranks null first.
        assertEquals(listOf(3, 2, 1), list.sortedWith(NaturalOrder.reversed()))
        assertEquals(listOf(1, 2, 3), list.sortedWith(ReverseNaturalOrder.reversed()))
        assertEquals(listOf(-1, 1), listOf(ComparableUtils.compareNullable(null, 1), ComparableUtils.compareNullable(2, 1)))
        assertTrue(object : app.core.AbstractBase<Int>() {} is common.Base<*>)
        // The message ends with the manifest element to add.
        assertTrue(PermissionNotDeclaredException("p.X").message!!.endsWith("<uses-permission android:name=\"p.X\" />"))
    }

    private val store = EventScheduler.Store()
    private val jobs = mutableListOf<Pair<RequestParams, Int>>()
    private val ctx = RequestParams("cct")
    private val event = SchedulingConfig("e", "p")

    @Test
    fun transportJobs() {
        // There is one backend, cct, which renames events to x; the lambda logs each scheduled
        // context with its attempt number.
        val scheduler = EventScheduler(mapOf("cct" to EventScheduler.Backend { it.copy(name = "x") }), LockGuard(), store) { c, a -> jobs += c to a }
        val outcomes = mutableListOf<Exception?>()
        DispatchTask(scheduler, ctx, { outcomes += it }, event).run()
        DispatchTask(scheduler, RequestParams("unregistered"), { outcomes += it }, event).run()
        // A registered backend yields a null error, while an unknown one yields
        // IllegalArgumentException.
        assertEquals(null, outcomes[0])
        assertTrue(outcomes[1] is IllegalArgumentException)
        CallbackHandler(ContextInitializer(store) { c, a -> jobs += c to a }, 5).execute()
        // One entry comes from the dispatch and one from kind 5 rescheduling the stored context,
        // both with attempt 1.
        assertEquals(listOf(ctx to 1, ctx to 1), jobs)
        val session = Job()
        // Kind 0 reads back the stored events as the backend changed them.
        assertEquals(listOf(event.copy(name = "x")), TaskAdapter(0, ServiceHolder(store, session), ctx).compute())
        CallbackDispatcher(ServiceHolder(store, session), 0).cancelSession()
        // cancelSession cancels the Job held by the ServiceHolder.
        assertTrue(session.isCancelled)
    }

    @Test
    fun fileReadyAndClient() {
        val listener = object : AdSlaveListener {}
        var seen: File? = null
        val slave = AdSlave()
        slave.callback = Runnable { seen = slave.file.takeIf { slave.listener === listener } }
        // onFileReady keeps the file and listener and runs the callback, which sees both.
        TaskAdapter(0, slave, listener).onFileReady(tmp.root)
        assertSame(tmp.root, seen)
        // Kind 0's get returns a new object on each call.
        MultiHandler(0).run { assertNotSame(get(), get()) }
    }
}
