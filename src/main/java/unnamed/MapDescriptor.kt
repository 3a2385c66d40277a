package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor

/**
 * The library's map descriptor (kind MAP, key at even and value at odd element indices) under its
 * own serial name.
 */
@OptIn(ExperimentalSerializationApi::class, SealedSerializationApi::class)
internal class MapDescriptor(
    override val serialName: String,
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : SerialDescriptor by mapSerialDescriptor(keyDescriptor, valueDescriptor)
