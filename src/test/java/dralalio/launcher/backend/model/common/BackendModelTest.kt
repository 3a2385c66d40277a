/*
 * Checks two JSON formats with the application's shared Json: a SparseIntArray as an object keyed
 * by decimal strings, and a vote response tagged as a WebSocket response.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendModelTest {

    private val json get() = LauncherApplication.get(RuntimeEnvironment.getApplication()).json

    @Test
    fun sparseIntArrayIsAJsonObjectWithStringKeysAndBack() {
        val counts = SparseIntArray().apply { put(12, 3); put(5, 40) }
        val text = json.encodeToString(SparseIntArraySerializer, counts)
        // Keys come out in ascending order, 5 before 12, even though 12 was put first.
        assertEquals("""{"5":40,"12":3}""", text)

        val back = json.decodeFromString(SparseIntArraySerializer, text)
        assertEquals(2, back.size())
        assertEquals(40, back.get(5))
        assertEquals(3, back.get(12))

        // A key that is not a number fails with NumberFormatException rather than being skipped.
        assertThrows(NumberFormatException::class.java) {
            json.decodeFromString(SparseIntArraySerializer, """{"five":40}""")
        }
    }

    @Test
    fun voteResponseTravelsAsAWebSocketResponseNamedVote() {
        val text = json.encodeToString(WebSocketResponse.serializer(), VoteResponse(201))
        // The type field names the subclass, so decoding through the base serializer yields a
        // VoteResponse equal to the original.
        assertEquals("""{"type":"vote","status":201}""", text)
        assertEquals(VoteResponse(201), json.decodeFromString(WebSocketResponse.serializer(), text))
    }
}
