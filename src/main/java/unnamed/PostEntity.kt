package unnamed

/**
 * A stored stream post row; bit 1 of flags marks an animated post.
 */
data class PostEntity(
    val id: Int,
    val title: String,
    val type: String,
    val flags: Int,
    val date: Long,
    val author: Int?,
    val body: String?
)
