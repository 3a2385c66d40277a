/*
 * Describes a class structure whose elements are added one at a time. Each addElement call appends
 * a name, an optional flag and an empty annotation list at the same index, so these parallel
 * collections stay aligned. Name lookups go through a name-to-index map that is built once, on
 * first use. All elements must therefore be added before the first getElementIndex or toString
 * call, or the later names are never indexed. An element's descriptor comes from the primary
 * serializer's child serializers when they exist, and from the local list otherwise.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.SealedSerializationApi::class)

package unnamed

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.elementDescriptors as allElementDescriptors
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Class descriptor whose elements are added one by one with [addElement].
 */
open class GeneratedSerialDescriptor(
    override val serialName: String,
    private val primarySerializer: GeneratedSerializer<*>? = null
) : SerialDescriptor {

    private val elementNames = ArrayList<String>()
    private val elementAnnotations = ArrayList<List<Annotation>>()
    /**
     * Starts with room for 4 flags and doubles as needed, so adding the fifth element (index 4)
     * grows the array from 4 to 8.
     */
    private var elementOptional = BooleanArray(4)
    private val elementDescriptors = ArrayList<SerialDescriptor>()

    private val classAnnotations: MutableList<Annotation> = ArrayList()

    private val indicesLazy: Lazy<Map<String, Int>> = lazy { buildIndices() }
    private val indices: Map<String, Int> get() = indicesLazy.value

    private fun buildIndices(): Map<String, Int> {
        val indices = HashMap<String, Int>()
        for (i in elementNames.indices) {
            // If a name is added twice, the later index overwrites the earlier one.
            indices[elementNames[i]] = i
        }
        return indices
    }

    /**
     * Counts annotation lists, which addElement grows in step with the names.
     */
    override val elementsCount: Int
        get() = elementAnnotations.size

    override val kind: SerialKind
        get() = StructureKind.CLASS

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is GeneratedSerialDescriptor && serialName == other.serialName &&
                allElementDescriptors.toList() == other.allElementDescriptors.toList()
    }

    /**
     * Matches equals: it uses the same serial name and element descriptor list.
     */
    override fun hashCode(): Int =
        serialName.hashCode() * 31 + allElementDescriptors.toList().hashCode()

    /**
     * Entries follow HashMap iteration order, not the order in which elements were added.
     */
    override fun toString(): String = indices.entries.joinToString(", ", "$serialName(", ")") {
        "${it.key}: ${getElementDescriptor(it.value).serialName}"
    }

    /**
     * One doubling is enough because addElement asks for exactly one index past the previous one.
     */
    private fun ensureOptionalCapacity(index: Int) { // not for public api
        if (elementOptional.size > index) return
        elementOptional = elementOptional.copyOf(elementOptional.size * 2)
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        // Descriptors from the primary serializer take precedence; an index missing from both
        // sources throws ElementNotFoundException.
        return primarySerializer?.childSerializers()?.getOrNull(index)?.descriptor
            ?: elementDescriptors.getOrNull(index)
            ?: throw ElementNotFoundException(index, this)
    }

    fun addElement(name: String, isOptional: Boolean = false) {
        elementNames.add(name)
        ensureOptionalCapacity(elementNames.size - 1)
        elementOptional[elementNames.size - 1] = isOptional
        elementAnnotations.add(mutableListOf())
    }

    override fun getElementName(index: Int): String = elementNames[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    /**
     * An unknown name yields CompositeDecoder.UNKNOWN_NAME rather than throwing.
     */
    override fun getElementIndex(name: String): Int = indices[name] ?: CompositeDecoder.UNKNOWN_NAME

    private class ElementNotFoundException(index: Int, descriptor: SerialDescriptor) :
        SerializationException("Element descriptor at index $index has not been found in ${descriptor.serialName}")
}
