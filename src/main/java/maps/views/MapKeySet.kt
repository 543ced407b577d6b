/*
 * Presents a MapBuilder's keys as a mutable set whose reads and writes all go straight to the map,
 * so a change made through either one shows in the other. The bulk methods addAll, removeAll and
 * retainAll call checkIsMutable first and then fall back to the per-element defaults of
 * AbstractMutableSet. remove looks up the key's index itself and removes that entry. The set can
 * be serialized, through a proxy, only once the map is read-only.
 */
package maps.views

import java.io.NotSerializableException
import java.io.Serializable

class MapKeySet<E>(
    val map: MapBuilder<E, *>
) : AbstractMutableSet<E>(), Set<E>, Serializable {

    override val size: Int
        get() = map.size

    override operator fun contains(element: E): Boolean {
        return map.containsKey(element)
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun clear() {
        map.clear()
    }

    override fun iterator(): MutableIterator<E> {
        return MapBuilder.KeysIterator(map)
    }

    override fun add(element: E): Boolean {
        // add reports true only when addKey returns a non-negative result.
        return map.addKey(element) >= 0
    }

    override fun addAll(elements: Collection<E>): Boolean {
        // checkIsMutable runs first, so a read-only map fails even when the collection is empty.
        map.checkIsMutable()
        return super.addAll(elements)
    }

    override fun remove(element: E): Boolean {
        map.checkIsMutable()
        // A negative index means the key is missing, and the map is left untouched.
        val i = map.findKey(element)
        if (i < 0) return false
        map.removeEntryAt(i)
        return true
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        map.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        map.checkIsMutable()
        return super.retainAll(elements)
    }

    companion object {
        /**
         * Shared empty instance backed by MapBuilder.EMPTY.
         */
        val EMPTY: MapKeySet<Nothing> = MapKeySet(MapBuilder.EMPTY)
    }

    constructor(): this(MapBuilder<E, Nothing>())

    // Serialized through a proxy, only once the backing map is read-only
    @Throws(NotSerializableException::class)
    private fun writeReplace(): Any {
        // While the map is still mutable this throws; otherwise SerializedCollection receives 1
        // and this set.
        if (!map.isReadOnly) throw NotSerializableException("The set cannot be serialized while it is being built.")
        return SerializedCollection(1, this)
    }
}
