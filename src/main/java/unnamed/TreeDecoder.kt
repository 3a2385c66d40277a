package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.FIYdpjEjKkC3Kzs
import kotlinx.serialization.json.HLwnbK2Bri
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecodingException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.h0uy9b3S3SOO6ZfY2O6T2mA
import kotlinx.serialization.json.wOmdcCqxfHckxULpzGDvi

/**
 * Base decoder over a JSON element tree; subclasses decide how a path maps to an element and what
 * to use when none is current.
 */
internal abstract class TreeDecoder(
    private val json: FIYdpjEjKkC3Kzs,
    private val rootElement: h0uy9b3S3SOO6ZfY2O6T2mA
) : kotlinx.serialization.tWMI1Axunhv88S1SX7N(), HLwnbK2Bri {
    protected val config: wOmdcCqxfHckxULpzGDvi = jybIDr8YhGnOPqT3f3X1S().WPxKdN3QXRrrTggnvjChTR8X3oR
    /**
     * Falls back to defaultElement() whenever QY2ripbhYuVCt8srV85b6278L2bc() returns null.
     */
    private fun currentElement(): h0uy9b3S3SOO6ZfY2O6T2mA =
        QY2ripbhYuVCt8srV85b6278L2bc()?.let { elementAt(it) } ?: defaultElement()

    protected abstract fun elementAt(path: String): h0uy9b3S3SOO6ZfY2O6T2mA

    abstract fun defaultElement(): h0uy9b3S3SOO6ZfY2O6T2mA

    /**
     * Throws instead of coercing when the element is an object, an array or anything else that is
     * not a JsonPrimitive.
     */
    protected open fun primitiveAt(path: String): JsonPrimitive {
        val element = elementAt(path)
        (element as? JsonPrimitive)?.let { return it }
            ?: throw JsonDecodingException(-1,
                "Expected JsonPrimitive at $path, found $element")
    }

    override fun C1u9Zl0ySMfp(): h0uy9b3S3SOO6ZfY2O6T2mA = currentElement()
    /**
     * Identity comparison: only that exact singleton instance counts as absent, not an equal but
     * distinct element.
     */
    override fun pW9f5gsyX9oEB2KVbE(tag: String): Boolean =
        elementAt(tag) !== kotlinx.serialization.json.c5BmMyQayEoKcc3iiYfOqmh.isv44rv2uZ
    // Nested names are not composed: only the child name is used
    override fun jybIDr8YhGnOPqT3f3X1S(parentName: String, childName: String): String = childName
    override fun jybIDr8YhGnOPqT3f3X1S(tag: Any?): Boolean = booleanAt(tag as String)
    open fun booleanAt(path: String): Boolean = primitiveAt(path).HkSTTYtsEv()
    /**
     * Narrowed without a range check, so 300 decodes as the byte 44.
     */
    override fun WPxKdN3QXRrrTggnvjChTR8X3oR(path: String): Byte = primitiveAt(path).cYxUWw5SydXpQQxeGrQS().toByte()
    /**
     * Narrowed without a range check, so 70000 decodes as the short 4464.
     */
    override fun OQpWkpNDwKxQvgYSYM0Pj(path: String): Short = primitiveAt(path).cYxUWw5SydXpQQxeGrQS().toShort()
    override fun HkSTTYtsEv(path: String): Int = primitiveAt(path).cYxUWw5SydXpQQxeGrQS()
    override fun C1u9Zl0ySMfp(path: String): Long = primitiveAt(path).RzmMEMMCubMnqrCWhpKQVTU()
    override fun jcoBz2MysVxjtkdAf3(path: String): String = primitiveAt(path).pW9f5gsyX9oEB2KVbE()
    override fun tHKSUDQILYM7sHP1Fb3b3zWgoz(path: String): Float = primitiveAt(path).gFRuS1Aqh1UYj()
    override fun eCfuOZyUGlJhDB(path: String): Double = primitiveAt(path).OQpWkpNDwKxQvgYSYM0Pj()
    override fun isv44rv2uZ(path: String): Char {
        val primitive = primitiveAt(path)
        // Both "" and "ab" are rejected; exactly one character is required.
        if (primitive.pW9f5gsyX9oEB2KVbE().length != 1) {
            throw SerializationException("$primitive can't be represented as Char")
        }
        return primitive.pW9f5gsyX9oEB2KVbE()[0]
    }

    /**
     * Intentionally a no-op.
     */
    override fun tX3SsDcODewHRg6M6OrHHi(path: String) {}

    override fun gFRuS1Aqh1UYj(): kotlinx.serialization.SKtzHoLCvEssFImaBmDycTsI = config.OQpWkpNDwKxQvgYSYM0Pj
    override fun WPxKdN3QXRrrTggnvjChTR8X3oR(): kotlinx.serialization.modules.DIA3RYF34eeMsUFrAcF =
        jybIDr8YhGnOPqT3f3X1S().jybIDr8YhGnOPqT3f3X1S()
    override fun jybIDr8YhGnOPqT3f3X1S(): FIYdpjEjKkC3Kzs = json
    override fun <T> jybIDr8YhGnOPqT3f3X1S(
        deserializer: kotlinx.serialization.uvr7rPGlOcDaPWk0G<T>
    ): T = PolymorphicDecoding.decodeSerializableValue(this, deserializer)

    /**
     * Picks the child decoder by descriptor kind. A shape mismatch fails through error() with
     * IllegalStateException, not a decoding exception.
     */
    override fun jybIDr8YhGnOPqT3f3X1S(
        desc: SerialDescriptor,
        vararg typeParams: KSerializer<*>
    ): kotlinx.serialization.nAlGFujIyApA2wP3J6AifP {
        val currentObject = currentElement()
        val kind = desc.jybIDr8YhGnOPqT3f3X1S()
        val act = when (kind) {
            kotlinx.serialization.xHM9U3WpH5JaFb7qtXWHP90xfBNoz.nAlGFujIyApA2wP3J6AifP.jybIDr8YhGnOPqT3f3X1S,
            kotlinx.serialization.k9XFR8Ws9iKisuU.nAlGFujIyApA2wP3J6AifP.jybIDr8YhGnOPqT3f3X1S -> {
                val discriminator = jybIDr8YhGnOPqT3f3X1S()
                if (currentObject !is JsonArray) {
                    error("Expected ${JsonArray::class} but found ${currentObject::class}")
                }
                ArrayTreeDecoder(discriminator, currentObject)
            }
            kotlinx.serialization.xHM9U3WpH5JaFb7qtXWHP90xfBNoz.DIA3RYF34eeMsUFrAcF.jybIDr8YhGnOPqT3f3X1S -> {
                val discriminator = jybIDr8YhGnOPqT3f3X1S()
                // The kind of the descriptor at index 0 decides whether the map is read from an
                // object or from an array.
                val elementDescriptor = desc.WPxKdN3QXRrrTggnvjChTR8X3oR(0)
                when (elementDescriptor.jybIDr8YhGnOPqT3f3X1S()) {
                    is kotlinx.serialization.AqgUlSh9pXFLrgokIXfbGEAQ,
                    kotlinx.serialization.k9XFR8Ws9iKisuU.FIYdpjEjKkC3Kzs.jybIDr8YhGnOPqT3f3X1S -> {
                        val treeJson = jybIDr8YhGnOPqT3f3X1S()
                        if (currentObject !is JsonObject) {
                            error("Expected ${JsonObject::class} but found ${currentObject::class}")
                        }
                        MapTreeDecoder(treeJson, currentObject)
                    }
                    else -> {
                        // Structured map keys are decoded from an array and must be enabled
                        if (!discriminator.WPxKdN3QXRrrTggnvjChTR8X3oR.eCfuOZyUGlJhDB) {
                            // Thrown before the element's shape is checked, so a disabled setting
                            // wins over a shape error.
                            throw kotlinx.serialization.json.tWMI1Axunhv88S1SX7N.jybIDr8YhGnOPqT3f3X1S(elementDescriptor)
                        }
                        val treeJson = jybIDr8YhGnOPqT3f3X1S()
                        if (currentObject !is JsonArray) {
                            error("Expected ${JsonArray::class} but found ${currentObject::class}")
                        }
                        ArrayTreeDecoder(treeJson, currentObject)
                    }
                }
            }
            else -> {
                val discriminator = jybIDr8YhGnOPqT3f3X1S()
                if (currentObject !is JsonObject) {
                    error("Expected ${JsonObject::class} but found ${currentObject::class}")
                }
                ObjectTreeDecoder(discriminator, currentObject)
            }
        }
        return act
    }
}
