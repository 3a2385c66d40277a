// Stand-in for the stream's backend server, which cannot be had here: a small HTTP server on this
// machine's loopback address that serves the posts and vote counts it is given.
//   GET /posts/{id}        the post as JSON, or 404
//   GET /posts/{id}/votes  the votes per option id as a JSON object {"optionId": count}, or 404
// The app reaches it through the preference StreamApi.KEY_BACKEND_URL, set to baseUrl.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import dralalio.launcher.backend.model.common.Post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StreamBackendServer {
    private val posts = ConcurrentHashMap<Int, Post>()
    private val votes = ConcurrentHashMap<Int, Map<Int, Int>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The paths asked for, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/posts/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun addPost(post: Post) {
        posts[post.id] = post
    }

    fun setVotes(postId: Int, counts: Map<Int, Int>) {
        votes[postId] = counts
    }

    fun start(): StreamBackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        val parts = path.removePrefix("/posts/").split("/")
        val id = parts[0].toIntOrNull()
        val body = when {
            exchange.requestMethod != "GET" || id == null -> null
            parts.size == 1 -> posts[id]?.let { Json.encodeToString(Post.serializer(), it) }
            parts.size == 2 && parts[1] == "votes" -> votes[id]?.let { counts ->
                JsonObject(counts.entries.associate { it.key.toString() to JsonPrimitive(it.value) }).toString()
            }
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }
}
