package dralalio.launcher.stream

import android.util.SparseIntArray
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import kotlinx.serialization.json.Json
import unnamed.PostEntity
import unnamed.VoteOptionEntity

data class ClientPost(val type: Int, val post: Post) {
    var voteCounts: SparseIntArray? = null

    constructor(type: Int, text: String, date: Long) :
        this(type, Post(
            id = 0,
            title = text,
            type = "local",
            animated = false,
            date = date
        ))

    /**
     * The type code comes from typeFor: "vote" is 3, "giveaway" is 4, any other type is 2.
     */
    constructor(post: Post): this(post.typeFor(), post)

    constructor(entity: PostEntity, voteOpts: List<VoteOptionEntity>, json: Json) :
        this(Post(
            id = entity.id,
            title = entity.title,
            type = entity.type,
            animated = entity.flags and 1 == 1,
            date = entity.date,
            authorId = entity.author,
            body = entity.body,
            vote = if (voteOpts.isEmpty()) null else voteOpts.map {
                VoteOption(
                    id = it.id,
                    data = it.data?.let(json::parseToJsonElement) ?: kotlinx.serialization.json.JsonNull
                )
            }
        ))

    companion object {

        // Local posts get type 1 and id 0, and typeFor never returns 1.
        fun createLocal(text: String, date: Long): ClientPost {
            return ClientPost(1, text, date)
        }

    }
}

inline fun Post.typeFor() = when (type) {
    "vote" -> 3
    "giveaway" -> 4
        else -> 2
}
