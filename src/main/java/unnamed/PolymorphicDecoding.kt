/*
 * The suppression lets this file call an internal library function, which reuses the library's
 * polymorphic decoding rules from a custom JsonDecoder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.internal.decodeSerializableValuePolymorphic

/**
 * Decodes with the library's polymorphic rules: a polymorphic value is read from a JSON object and
 * its class is picked by the class discriminator; any other value is read as it is.
 */
internal object PolymorphicDecoding {
    fun <T> decodeSerializableValue(decoder: JsonDecoder, deserializer: DeserializationStrategy<T>): T =
        decoder.decodeSerializableValuePolymorphic(deserializer) { "" }
}
