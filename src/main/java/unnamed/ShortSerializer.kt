/*
 * Serializes Short values by reusing the built-in Short descriptor and delegating directly to the
 * encoder's and decoder's short operations.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

object ShortSerializer : KSerializer<Short> {
    override val descriptor: SerialDescriptor = Short.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Short) {
        encoder.encodeShort(value)
    }

    override fun deserialize(decoder: Decoder): Short {
        return decoder.decodeShort()
    }
}
