/*
 * Walks a JSON object as a flat run of key and value slots for map decoding, with position
 * counting up from -1 to twice the key count. elementName maps each pair of slots to one key.
 * elementAt turns an even slot into the key string as a primitive, and an odd slot into the
 * object's value under that key.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Decodes a map from a JSON object: even indices read a key, odd indices the value under it.
 */
internal class MapTreeDecoder(json: Json, obj: JsonObject) : ObjectTreeDecoder(json, obj) {
    private val keys = obj.keys.toList()
    private var position = -1

    override fun elementName(descriptor: SerialDescriptor, index: Int): String = keys[index / 2]

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
        if (position < keys.size * 2 - 1) ++position else CompositeDecoder.DECODE_DONE

    override fun elementAt(path: String): JsonElement =
        if (position % 2 == 0) JsonPrimitive(path) else obj.getValue(path)
}
