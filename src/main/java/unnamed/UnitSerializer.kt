package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor

/**
 * Writes and reads Unit as the format's unit value, with no other data.
 */
object UnitSerializer : KSerializer<Unit> {
    override val descriptor: SerialDescriptor = UnitDescriptorHolder.unitDescriptor

    override fun deserialize(decoder: Decoder) {
        decoder.decodeUnit()
    }

    override fun serialize(encoder: Encoder, obj: Unit) {
        encoder.encodeUnit()
    }
}
