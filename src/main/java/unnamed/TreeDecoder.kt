/*
 * Decodes kotlinx.serialization values from a JsonElement tree that has already been parsed,
 * rather than from text. Subclasses supply elementAt, which looks up a child by tag, and
 * defaultElement, which is used before any tag is current. Primitive reads go from tag to
 * primitiveAt to a JsonPrimitive accessor. beginStructure picks an array, map or object decoder
 * from the descriptor kind and the shape of the current element. Nested structures are walked with
 * one decoder per level, and each decoder resolves bare child names against its own element.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class, kotlinx.serialization.ExperimentalSerializationApi::class,
    kotlinx.serialization.SealedSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.internal.JsonDecodingException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.long
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonConfiguration

internal abstract class TreeDecoder(
    override val json: Json,
    private val rootElement: JsonElement
) : kotlinx.serialization.internal.NamedValueDecoder(), JsonDecoder {
    protected val config: JsonConfiguration = json.configuration
    /**
     * Falls back to defaultElement() whenever currentTagOrNull is null.
     */
    private fun currentElement(): JsonElement =
        currentTagOrNull?.let { elementAt(it) } ?: defaultElement()

    /**
     * Tags are bare child names, so each lookup is relative to this decoder's own element and
     * never to the root.
     */
    protected abstract fun elementAt(path: String): JsonElement

    /**
     * Used by decodeJsonElement and beginStructure while no tag has been pushed, that is, when the
     * whole value is being decoded.
     */
    abstract fun defaultElement(): JsonElement

    /**
     * Objects and arrays throw JsonDecodingException with offset -1, because a tree has no text
     * position; JsonNull is a JsonPrimitive and passes this check.
     */
    protected open fun primitiveAt(path: String): JsonPrimitive {
        val element = elementAt(path)
        (element as? JsonPrimitive)?.let { return it }
            ?: throw JsonDecodingException(-1,
                "Expected JsonPrimitive at $path, found $element")
    }

    /**
     * Reads the current tag without consuming it, falling back to defaultElement at the top level.
     */
    override fun decodeJsonElement(): JsonElement = currentElement()
    /**
     * Identity test against the JsonNull singleton, so only an explicit null makes a nullable
     * field decode as null.
     */
    override fun decodeTaggedNotNullMark(tag: String): Boolean =
        elementAt(tag) !== kotlinx.serialization.json.JsonNull
    // Nested names are not composed: only the child name is used
    override fun composeName(parentName: String, childName: String): String = childName
    override fun decodeTaggedBoolean(tag: String): Boolean = booleanAt(tag)
    /**
     * Open so subclasses can change how booleans are read; by default it uses the JsonPrimitive
     * boolean accessor.
     */
    open fun booleanAt(path: String): Boolean = primitiveAt(path).boolean
    /**
     * Narrowing from Int truncates without a range check: a JSON value of 300 decodes to the Byte
     * 44; Short narrows the same way.
     */
    override fun decodeTaggedByte(path: String): Byte = primitiveAt(path).int.toByte()
    override fun decodeTaggedShort(path: String): Short = primitiveAt(path).int.toShort()
    override fun decodeTaggedInt(path: String): Int = primitiveAt(path).int
    /**
     * Read as a long directly, so values beyond the Int range are kept intact.
     */
    override fun decodeTaggedLong(path: String): Long = primitiveAt(path).long
    /**
     * content returns the raw text of any primitive, so the number 5 also decodes as the string
     * "5".
     */
    override fun decodeTaggedString(path: String): String = primitiveAt(path).content
    override fun decodeTaggedFloat(path: String): Float = primitiveAt(path).float
    override fun decodeTaggedDouble(path: String): Double = primitiveAt(path).double
    /**
     * Needs exactly one character: "a" gives 'a', while "ab" or "" throw SerializationException.
     */
    override fun decodeTaggedChar(path: String): Char {
        val primitive = primitiveAt(path)
        if (primitive.content.length != 1) {
            throw SerializationException("$primitive can't be represented as Char")
        }
        return primitive.content[0]
    }

    /**
     * Unit carries no data, so nothing is read for its tag.
     */
    fun decodeTaggedUnit(path: String) {}

    /**
     * Taken from the Json instance, so its contextual and polymorphic registrations apply here.
     */
    override val serializersModule: kotlinx.serialization.modules.SerializersModule get() =
        json.serializersModule
    /**
     * Every serializable value is routed through PolymorphicDecoding, with this decoder as the
     * source.
     */
    override fun <T> decodeSerializableValue(
        deserializer: kotlinx.serialization.DeserializationStrategy<T>
    ): T = PolymorphicDecoding.decodeSerializableValue(this, deserializer)

    /**
     * The child decoder sees only the current element, and a shape mismatch fails through error()
     * with IllegalStateException.
     */
    override fun beginStructure(
        desc: SerialDescriptor,
    ): kotlinx.serialization.encoding.CompositeDecoder {
        val currentObject = currentElement()
        return when (desc.kind) {
            // Lists and polymorphic values are both read from a JsonArray here.
            kotlinx.serialization.descriptors.StructureKind.LIST,
            is kotlinx.serialization.descriptors.PolymorphicKind -> {
                if (currentObject !is JsonArray) {
                    error("Expected ${JsonArray::class} but found ${currentObject::class}")
                }
                ArrayTreeDecoder(json, currentObject)
            }
            kotlinx.serialization.descriptors.StructureKind.MAP -> {
                // Descriptor element 0 is the key: primitive or enum keys fit as JsonObject string
                // keys, and any other key kind needs the array form.
                val elementDescriptor = desc.getElementDescriptor(0)
                when (elementDescriptor.kind) {
                    is kotlinx.serialization.descriptors.PrimitiveKind,
                    kotlinx.serialization.descriptors.SerialKind.ENUM -> {
                        if (currentObject !is JsonObject) {
                            error("Expected ${JsonObject::class} but found ${currentObject::class}")
                        }
                        MapTreeDecoder(json, currentObject)
                    }
                    else -> {
                        // Structured map keys are decoded from an array and must be enabled
                        if (!json.configuration.allowStructuredMapKeys) {
                            throw kotlinx.serialization.json.internal.InvalidKeyKindException(elementDescriptor)
                        }
                        if (currentObject !is JsonArray) {
                            error("Expected ${JsonArray::class} but found ${currentObject::class}")
                        }
                        ArrayTreeDecoder(json, currentObject)
                    }
                }
            }
            else -> {
                // Classes, objects and every other kind must be a JsonObject, which is read field
                // by field by ObjectTreeDecoder.
                if (currentObject !is JsonObject) {
                    error("Expected ${JsonObject::class} but found ${currentObject::class}")
                }
                ObjectTreeDecoder(json, currentObject)
            }
        }
    }
}
