/*
 * Walks a JSON array element by element for the tree decoder, naming each element by its index and
 * mapping that name back to the element.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Decodes a list, or a map with structured keys, from a JSON array; each element's path is its index.
 */
internal class ArrayTreeDecoder(json: Json, private val array: JsonArray) : TreeDecoder(json, array) {
    private var position = -1

    override fun elementName(descriptor: SerialDescriptor, index: Int): String = index.toString()

    /**
     * position starts at -1, so a three-element array yields 0, 1, 2 and then DECODE_DONE. An
     * empty array is done at once.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
        if (position < array.size - 1) ++position else CompositeDecoder.DECODE_DONE

    override fun elementAt(path: String): JsonElement = array[path.toInt()]

    override fun defaultElement(): JsonElement = array
}
