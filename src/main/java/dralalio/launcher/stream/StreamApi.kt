/*
 * Reads stream posts and vote counts from an HTTP backend and decodes them with the launcher's
 * JSON instance. Every fetch goes through get, which maps 200 to the body text, 404 and refused
 * connections to null, and any other status to an IOException. Callers turn null into a missing
 * post or empty counts.
 */
package dralalio.launcher.stream

import android.util.SparseIntArray
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.SparseIntArraySerializer
import dralalio.launcher.core.LauncherContext
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The stream's backend, reached over HTTP at the base URL in the preference KEY_BACKEND_URL, and the
 * local store of its posts. With no base URL set, or none reachable there, there is no backend:
 * nothing is fetched. Calls block.
 */
class StreamApi(private val launcher: LauncherContext) {
    /**
     * Created on first access, so building a StreamApi does not create the database helper.
     */
    val source: StreamSource by lazy { StreamSource(launcher.appContext) }

    /** The post with this id, or null when the backend has none. */
    fun getPost(id: Int): Post? =
        get("posts/$id")?.let { launcher.json.decodeFromString(Post.serializer(), it) }

    /** The votes per option id of a vote post; empty when the backend has none. */
    fun getVoteCounts(postId: Int): SparseIntArray =
        get("posts/$postId/votes")?.let { launcher.json.decodeFromString(SparseIntArraySerializer, it) }
            ?: SparseIntArray()

    private fun get(path: String): String? {
        val base = launcher.preferences.getString(KEY_BACKEND_URL, null) ?: return null
        // trimEnd keeps a single slash between base and path: a base ending in "api/" with path
        // "posts/5" gives "api/posts/5".
        val connection = URL("${base.trimEnd('/')}/$path").openConnection() as HttpURLConnection
        try {
            // Reading responseCode sends the request. Only ConnectException is mapped to null;
            // other IO failures reach the caller.
            return when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> connection.inputStream.bufferedReader().use { it.readText() }
                HttpURLConnection.HTTP_NOT_FOUND -> null
                else -> throw IOException("Stream backend answered $code for $path")
            }
        } catch (e: ConnectException) {
            return null
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** The preference that holds the backend's base URL. */
        const val KEY_BACKEND_URL = "dralalio.launcher.key.STREAM_BACKEND_URL"
    }
}
