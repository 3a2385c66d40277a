package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Descriptors of the bare primitives, taken from the library's own serializers.
 */
internal object PrimitiveDescriptors {
    val BOOLEAN: SerialDescriptor = Boolean.serializer().descriptor
}
