/*
 * Exposes a MapBuilder's values as a live collection in which removing a value removes its whole
 * entry. add and addAll always throw, since a value alone has no key. The removal methods call
 * checkIsMutable before touching the map.
 */
package maps.views

class MapValues<V>(val map: MapBuilder<*, V>) : AbstractMutableCollection<V>() {

    override val size: Int
        get() = map.size

    override operator fun contains(element: V): Boolean {
        return map.containsValue(element)
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    override fun clear() {
        map.clear()
    }

    override fun iterator(): MutableIterator<V> {
        return MapBuilder.ValuesIterator(map)
    }

    override fun add(element: V): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<V>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun remove(element: V): Boolean {
        map.checkIsMutable()
        // Only the entry that findValue returns is removed, so with duplicate values one call
        // drops a single entry; a negative index changes nothing.
        val i = map.findValue(element)
        if (i < 0) return false
        map.removeEntryAt(i)
        return true
    }

    override fun removeAll(elements: Collection<V>): Boolean {
        map.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        map.checkIsMutable()
        return super.retainAll(elements)
    }
}
