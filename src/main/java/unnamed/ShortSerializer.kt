package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor

/**
 * Writes and reads the value as a single short, with no conversion in either direction.
 */
object ShortSerializer : KSerializer<Short> {
    override val descriptor: SerialDescriptor = fn1JbexOfGEE4q5g36rdzT.isv44rv2uZ

    override fun serialize(encoder: Encoder, value: Short) {
        encoder.encodeShort(value)
    }

    override fun deserialize(decoder: Decoder): Short {
        return decoder.decodeShort()
    }
}
