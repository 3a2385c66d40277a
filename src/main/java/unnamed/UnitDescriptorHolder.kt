package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * The library's descriptor of Unit, an object with no elements.
 */
internal object UnitDescriptorHolder {
    val unitDescriptor: SerialDescriptor = Unit.serializer().descriptor
}
