package dralalio.launcher.stream

import android.util.SparseIntArray
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamModel() {
    lateinit var ctx: LauncherContext

    val ids = ArrayList<Int>()

    /** The posts of the last refresh, set when it ends. */
    val posts = MutableLiveData<List<ClientPost>>()

    private val loaded = ArrayList<ClientPost>()

    /** Refreshes the posts; posts is set when it ends, even when it fails. */
    fun refresh() {
        ctx.launch {
            loaded.clear()
            try {
                refreshPosts()
            } finally {
                posts.value = ArrayList(loaded)
            }
        }
    }

    /**
     * The vote counts per option of a vote post held in the store, from the backend; null for others.
     * The options are the post's own, as read from or written to the source.
     */
    private fun loadVoteCounts(post: ClientPost, haveIds: Set<Int>, @Suppress("UNUSED_PARAMETER") source: StreamSource): SparseIntArray? {
        if (post.type != 3 || post.post.id !in haveIds)
            return null
        val counts = ctx.api.getVoteCounts(post.post.id)
        return SparseIntArray().apply {
            post.post.vote?.forEach { put(it.id, counts.get(it.id)) }
        }
    }

    /** Fetches a post missing from the store from the backend and stores it; nothing if the backend has none. */
    private suspend fun loadPost(id: Int) {
        val source = ctx.api.source
        val clientPost = withContext(Dispatchers.IO) {
            val post = ctx.api.getPost(id) ?: return@withContext null
            source.putPost(post)
            ClientPost(post).apply { voteCounts = loadVoteCounts(this, setOf(id), source) }
        } ?: return
        loaded += clientPost
    }

    suspend fun refreshPosts() {
        // Saved ids are read only when none are held yet; a stored list "4,7" gives ids 4 and 7,
        // and a non-numeric entry makes toInt throw.
        if (ids.isEmpty()) {
            val saved = ctx.preferences.getString("dralalio.launcher.key.STREAM_POST_IDS", null)

            if (saved != null)
                ids.addAll(saved.splitToSequence(",").map(String::toInt).asIterable())

            // With no saved ids either, nothing is fetched or marked seen.
            if (ids.isEmpty())
                return
        }

        val haveIds = HashSet<Int>()
        val source = ctx.api.source

        @Suppress("BlockingMethodInNonBlockingMethod")
        for (post in source.getPosts(ids)) {
            haveIds += post.id
            val clientPost = ClientPost(post, source.getVoteOptions(post.id), ctx.json)

            // Only the vote count load is moved to the IO dispatcher; getPosts and getVoteOptions
            // run on the caller's dispatcher.
            withContext(Dispatchers.IO) {
                clientPost.voteCounts = loadVoteCounts(clientPost, haveIds, source)
            }
            loaded += clientPost
        }

        // Posts missing from the local source are loaded one by one
        for (id in ids) {
            // Ids already returned by getPosts are skipped.
            if (!haveIds.contains(id))
                loadPost(id)
        }

        source.markSeen(ids)
    }
}
