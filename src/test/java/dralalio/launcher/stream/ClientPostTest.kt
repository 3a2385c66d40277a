/*
 * Checks how ClientPost turns a stored post row and its vote-option rows into a post with a
 * numeric type code and vote options, and how it builds a local post.
 */
package dralalio.launcher.stream

import dralalio.launcher.backend.model.common.VoteOption
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.PostEntity
import unnamed.VoteOptionEntity

class ClientPostTest {

    private val row = PostEntity(7, "Pick one", "vote", 1, 1000L, 2, null)

    @Test
    fun typeCodesAndVoteOptionsComeFromTheRows() {
        // An option row's JSON text is parsed to an object, and a null text becomes JsonNull.
        val options = listOf(VoteOptionEntity(1, 7, """{"label":"red"}"""), VoteOptionEntity(2, 7, null))
        val vote = ClientPost(row, options, Json)
        // The type codes seen here are: vote 3, news 2, giveaway 4, and a local post 1.
        assertEquals(3, vote.type)
        assertTrue(vote.post.animated)
        assertEquals(2, vote.post.authorId)
        assertEquals(listOf(VoteOption(1, buildJsonObject { put("label", JsonPrimitive("red")) }),
            VoteOption(2, JsonNull)), vote.post.vote)

        assertEquals(4, ClientPost(row.copy(type = "giveaway"), emptyList(), Json).type)
        val news = ClientPost(row.copy(type = "news", flags = 2), emptyList(), Json)
        assertEquals(2, news.type)
        // Changing the flags from 1 to 2 turns animated off, and with no option rows the vote list
        // is null rather than empty.
        assertFalse(news.post.animated)
        assertNull(news.post.vote)

        val local = ClientPost.createLocal("note", 5L)
        assertEquals(1, local.type)
        // A local post gets id 0.
        assertEquals(0, local.post.id)
    }
}
