package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

/**
 * A stream post as the backend sends it; vote is null unless the post holds a vote.
 */
@Serializable
data class Post(
    val id: Int,
    val title: String,
    val type: String,
    val animated: Boolean,
    val date: Long,
    val authorId: Int? = null,
    val body: String? = null,
    val vote: List<VoteOption>? = null
)
