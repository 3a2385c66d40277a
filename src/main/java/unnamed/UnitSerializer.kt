/*
 * Serializes Unit as an empty structure that reuses the built-in Unit descriptor. Encoding and
 * decoding each open and close that structure with no elements, so the format stays consistent
 * both ways.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object UnitSerializer : KSerializer<Unit> {
    override val descriptor: SerialDescriptor = Unit.serializer().descriptor

    override fun deserialize(decoder: Decoder) {
        decoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun serialize(encoder: Encoder, obj: Unit) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }
}
