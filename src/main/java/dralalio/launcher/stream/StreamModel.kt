package dralalio.launcher.stream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StreamModel() {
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
        }

        val cachedPostsMessage = "Posts found in cache: [${haveIds.joinToString()}]"

        // Posts missing from the local source are loaded one by one
        for (id in ids) {
            // Ids already returned by getPosts are skipped.
            if (!haveIds.contains(id))
                loadPost(id)
        }

        source.markSeen(ids)
    }
}
