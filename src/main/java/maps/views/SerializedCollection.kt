/*
 * Serializes a collection as a tag byte, an element count and then each element. It reads that
 * form back into a read-only MapBuilder whose key set replaces this object through readResolve.
 * Reading accepts only tag 1, and duplicate elements collapse because addKey skips keys already
 * present.
 */
package maps.views

import java.io.Externalizable
import java.io.InvalidObjectException
import java.io.ObjectInput
import java.io.ObjectOutput

/** Serialized form of a read-only set built on [MapBuilder] (tag 1); read back as a read-only set. */
class SerializedCollection(private var tag: Int, private var collection: Collection<*>) : Externalizable {
    /**
     * Externalizable needs a public no-argument constructor; readExternal then overwrites both
     * fields.
     */
    constructor() : this(0, emptyList<Any?>())

    override fun writeExternal(output: ObjectOutput) {
        // writeByte keeps only the low 8 bits of tag.
        output.writeByte(tag)
        output.writeInt(collection.size)
        for (element in collection) output.writeObject(element)
    }

    override fun readExternal(input: ObjectInput) {
        tag = input.readByte().toInt()
        if (tag != 1) throw InvalidObjectException("Unsupported collection type tag: $tag")
        val map = MapBuilder<Any?, Any?>()
        repeat(input.readInt()) { map.addKey(input.readObject()) }
        map.build()
        collection = MapKeySet(map)
    }

    private fun readResolve(): Any = collection
}
