/*
 * Converts an Android SparseIntArray to and from a map-shaped serialized form with string keys and
 * int values, so the int keys travel as text. serialize walks the entries in the array's index
 * order and writes alternating key and value elements. deserialize reads them back in pairs and
 * rebuilds the array.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.builtins.serializer
import unnamed.MapDescriptor

object SparseIntArraySerializer : KSerializer<SparseIntArray> {
    private val stringSerializer: KSerializer<String> = String.serializer()
    private val intSerializer: KSerializer<Int> = Int.serializer()

    /**
     * Both directions share this descriptor, so keys are declared as strings even though the array
     * holds int keys.
     */
    override val descriptor: SerialDescriptor = MapDescriptor(
        SparseIntArray::class.java.simpleName,
        stringSerializer.descriptor,
        intSerializer.descriptor
    )

    override fun deserialize(decoder: Decoder): SparseIntArray {
        val indices = SparseIntArray()
        val input = decoder.beginStructure(descriptor)
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // A key that is not a decimal integer makes toInt throw NumberFormatException, which
            // fails the whole decode.
            val key = input.decodeSerializableElement(descriptor, index, stringSerializer).toInt()
            // The value's element index is read separately, so each key's value must come right
            // after it in the input.
            val valueIndex = input.decodeElementIndex(descriptor)
            // If a key repeats, put replaces the earlier value, so the last pair read wins.
            indices.put(key, input.decodeSerializableElement(descriptor, valueIndex, intSerializer))
        }
        input.endStructure(descriptor)
        return indices
    }

    // Each entry is written as a string key followed by its int value.
    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        val output = encoder.beginCollection(descriptor, value.size())
        // index counts across both elements of each pair, so {3→7, 5→9} puts keys at 0 and 2 and
        // values at 1 and 3.
        var index = 0
        for (i in 0 until value.size()) {
            output.encodeSerializableElement(descriptor, index++, stringSerializer, value.keyAt(i).toString())
            output.encodeSerializableElement(descriptor, index++, intSerializer, value.valueAt(i))
        }
        output.endStructure(descriptor)
    }
}
