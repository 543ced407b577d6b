/*
 * Keeps the entries in an ArrayList in insertion order, so every lookup scans linearly and the
 * key, value and entry views all address entries by list position. Every change goes through
 * checkIsMutable, either directly or through addKey and Entry.setValue. Once build sets
 * isReadOnly, the map and any entry already handed out reject writes. The iterators share Itr's
 * index bookkeeping, so removal while iterating stays consistent.
 */
package maps.views

import java.util.AbstractMap.SimpleEntry

/**
 * Insertion-ordered map whose entries are addressed by index; [build] makes it read-only, after
 * which every change throws UnsupportedOperationException.
 */
class MapBuilder<K, V> : AbstractMutableMap<K, V>() {
    private val list = ArrayList<Entry>()

    var isReadOnly = false
        private set

    override val size: Int
        get() = list.size

    /**
     * Returns this same object, not a copy. A second build throws, because the first one already
     * made the map read-only.
     */
    fun build(): Map<K, V> {
        checkIsMutable()
        isReadOnly = true
        return this
    }

    fun checkIsMutable() {
        if (isReadOnly) throw UnsupportedOperationException()
    }

    /**
     * Returns -1 when the key is absent; keys are compared with ==, that is, equals.
     */
    fun findKey(key: K): Int = list.indexOfFirst { it.key == key }

    fun findValue(value: V): Int = list.indexOfFirst { it.value == value }

    /** Index of the newly added key (its value null), or -(index + 1) of a key already present. */
    fun addKey(key: K): Int {
        checkIsMutable()
        val i = findKey(key)
        // A hit is encoded as a negative number so that 0 still means a new first key; a key found
        // at index 2 gives -3.
        if (i >= 0) return -i - 1
        list.add(Entry(key))
        return list.size - 1
    }

    /**
     * This does not check mutability, so callers check it first, as Itr.remove does.
     */
    fun removeEntryAt(index: Int) {
        list.removeAt(index)
    }

    override fun put(key: K, value: V): V? {
        val i = addKey(key)
        // Decodes addKey's result, so -3 becomes index 2. The new or existing entry then takes the
        // value, and put returns the old value, which is null for a new key.
        return list[if (i < 0) -i - 1 else i].setValue(value)
    }

    override fun remove(key: K): V? {
        checkIsMutable()
        val i = findKey(key)
        return if (i < 0) null else list.removeAt(i).value
    }

    override fun clear() {
        checkIsMutable()
        list.clear()
    }

    override val keys: MutableSet<K>
        get() = MapKeySet(this)

    override val values: MutableCollection<V>
        get() = MapValues(this)

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = object : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {
            override val size get() = list.size
            // Entries can only be added through put.
            override fun add(element: MutableMap.MutableEntry<K, V>): Boolean = throw UnsupportedOperationException()
            override fun iterator() = EntriesIterator(this@MapBuilder)
        }

    @Suppress("UNCHECKED_CAST")
    inner class Entry(key: K) : SimpleEntry<K, V>(key, null as V) {
        override fun setValue(value: V): V {
            checkIsMutable()
            return super.setValue(value)
        }
    }

    /** Walks entries by index; remove drops the entry last returned. */
    open class Itr(private val map: MapBuilder<*, *>) {
        private var index = 0
        private var last = -1

        fun hasNext() = index < map.size

        protected fun nextIndex(): Int {
            if (!hasNext()) throw NoSuchElementException()
            last = index++
            return last
        }

        fun remove() {
            // Throws IllegalStateException when next has not been called, or on a second remove
            // after the same next.
            check(last >= 0)
            map.checkIsMutable()
            map.removeEntryAt(last)
            // Steps back so the element that shifted into the removed slot comes next. With a, b,
            // c: after b is returned and removed, next gives c.
            index = last
            last = -1
        }
    }

    class KeysIterator<K>(private val map: MapBuilder<K, *>) : Itr(map), MutableIterator<K> {
        override fun next(): K = map.list[nextIndex()].key
    }

    class ValuesIterator<V>(private val map: MapBuilder<*, V>) : Itr(map), MutableIterator<V> {
        override fun next(): V = map.list[nextIndex()].value
    }

    class EntriesIterator<K, V>(private val map: MapBuilder<K, V>) : Itr(map), MutableIterator<MutableMap.MutableEntry<K, V>> {
        override fun next(): MutableMap.MutableEntry<K, V> = map.list[nextIndex()]
    }

    companion object {
        /**
         * A shared, read-only empty instance. Its Nothing types mean no key can ever be given to
         * it.
         */
        val EMPTY = MapBuilder<Nothing, Nothing>().also { it.isReadOnly = true }
    }
}
