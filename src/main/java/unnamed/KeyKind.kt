package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Map keys are written as strings.
 */
internal object KeyKind {
    val instance: SerialDescriptor = String.serializer().descriptor
}
