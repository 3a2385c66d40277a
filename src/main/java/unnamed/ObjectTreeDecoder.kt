/*
 * Decoder for class-shaped JSON objects. It reports only the element indices whose tags appear in
 * the object, reads each element by name, and returns the whole object as the default element.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Decodes a class from a JSON object: only the elements whose names are present are read, so a
 * missing optional element keeps its default.
 */
internal open class ObjectTreeDecoder(json: Json, protected val obj: JsonObject) : TreeDecoder(json, obj) {
    private var position = 0

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (position < descriptor.elementsCount) {
            // position moves past each checked index, e.g. with elements a, b and c where only a
            // and c are present, calls return 0, then 2, then DECODE_DONE.
            if (descriptor.getTag(position++) in obj) return position - 1
        }
        return CompositeDecoder.DECODE_DONE
    }

    override fun elementAt(path: String): JsonElement = obj.getValue(path)

    override fun defaultElement(): JsonElement = obj
}
