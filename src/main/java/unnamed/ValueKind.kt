package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Map values are written as ints.
 */
internal object ValueKind {
    val instance: SerialDescriptor = Int.serializer().descriptor
}
