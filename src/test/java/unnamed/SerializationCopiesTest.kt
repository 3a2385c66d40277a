/*
 * Plain JUnit tests of a tree-walking decoder and of serializers in package unnamed, run against
 * the default Json of kotlinx.serialization. Card mixes a string, a list of shorts, a map of
 * longs, a polymorphic WebSocketResponse and a field with a default. One decode of a parsed
 * JsonObject therefore goes through object, list, map and polymorphic decoding.
 */
package unnamed

import dralalio.launcher.backend.model.common.VoteResponse
import dralalio.launcher.backend.model.common.WebSocketResponse
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class SerializationCopiesTest {

    @Serializable
    data class Card(
        val name: String,
        val sizes: List<Short>,
        val counts: Map<String, Long>,
        val reply: WebSocketResponse,
        val pinned: Boolean = true
    )

    private fun decode(text: String) =
        ObjectTreeDecoder(Json, Json.parseToJsonElement(text).jsonObject).decodeSerializableValue(Card.serializer())

    @Test
    fun objectListMapAndPolymorphicValuesDecodeFromTheTree() {
        /**
         * 70000 does not fit in a Short, so it is expected to wrap to 4464 (70000 − 65536). The
         * "vote" type picks VoteResponse, the unknown key is ignored, and the missing pinned takes
         * its default of true.
         */
        val card = decode("""{"name":"a","sizes":[1,70000],"counts":{"x":3,"y":4},
            "reply":{"type":"vote","status":5},"unknown":0}""")
        assertEquals(Card("a", listOf<Short>(1, 4464), mapOf("x" to 3L, "y" to 4L), VoteResponse(5)), card)
    }

    @Test
    fun aNonPrimitiveWhereAPrimitiveBelongsIsRejected() {
        assertThrows(SerializationException::class.java) {
            // An array where the string name belongs must raise SerializationException.
            decode("""{"name":["a"],"sizes":[],"counts":{},"reply":{"type":"vote","status":5}}""")
        }
    }

    @OptIn(InternalSerializationApi::class)
    @Test
    fun primitiveSerializersAndAnElementByElementDescriptor() {
        assertEquals("7", Json.encodeToString(ShortSerializer, 7))
        assertEquals(true, Json.decodeFromString(BooleanSerializer, "true"))
        // Unit encodes as an empty JSON object and decodes from one.
        assertEquals("{}", Json.encodeToString(UnitSerializer, Unit))
        Json.decodeFromString(UnitSerializer, "{}")

        fun vote() = GeneratedSerialDescriptor("vote", VoteResponse.serializer() as GeneratedSerializer<*>)
        val desc = vote().apply { addElement("status", isOptional = true) }
        // The descriptor has one element, so status is index 0. An unknown name gives -3, the
        // UNKNOWN_NAME value of kotlinx.serialization.
        assertEquals(0, desc.getElementIndex("status"))
        assertEquals(-3, desc.getElementIndex("other"))
        assertTrue(desc.isElementOptional(0))
        // toString takes each element's type from VoteResponse's serializer, here kotlin.Int for
        // status.
        assertEquals("vote(status: kotlin.Int)", desc.toString())
        // A twin built without the optional flag still compares equal, so the flag is not part of
        // equality.
        assertEquals(vote().apply { addElement("status") }, desc)
    }
}
