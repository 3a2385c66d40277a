package unnamed

/**
 * Immutable record pairing an option id with a post id and nullable data.
 */
data class VoteOptionEntity(
    val id: Int,
    val postId: Int,
    val data: String?
)
