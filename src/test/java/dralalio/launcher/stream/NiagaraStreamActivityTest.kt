/*
 * Runs the stream screen against a local backend server, whose request log shows which posts the
 * screen asks for. Opening the screen first stores the server's address and a comma-separated list
 * of post ids in preferences. It then waits until the swipe-refresh spinner stops. Posts already
 * in the local store only have their votes fetched, and others are fetched whole. Every post shown
 * is marked seen, and an unreachable backend leaves the stored posts on screen.
 */
package dralalio.launcher.stream

import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.StreamBackendServer
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.Post
import dralalio.launcher.backend.model.common.VoteOption
import dralalio.launcher.core.LauncherApplication
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NiagaraStreamActivityTest {
    private val launcher = LauncherApplication.get(RuntimeEnvironment.getApplication())
    private val server = StreamBackendServer().start()

    @After
    fun stop() = server.stop()

    private fun open(savedIds: String?): NiagaraStreamActivity {
        // commit writes synchronously, so the activity created next reads both values.
        launcher.preferences.edit().putString(StreamApi.KEY_BACKEND_URL, server.baseUrl)
            .putString("dralalio.launcher.key.STREAM_POST_IDS", savedIds).commit()
        return Robolectric.buildActivity(NiagaraStreamActivity::class.java).setup().get().also(::awaitRefresh)
    }

    private fun awaitRefresh(activity: NiagaraStreamActivity) {
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)
        // Polls up to 300 times, 10 ms apart, idling the main looper each round, because the
        // refresh may finish off the main thread.
        repeat(300) {
            shadowOf(getMainLooper()).idle()
            if (!swipe.isRefreshing) return
            Thread.sleep(10)
        }
        fail("refresh never ended")
    }

    private fun rows(activity: NiagaraStreamActivity) =
        activity.findViewById<RecyclerView>(R.id.stream_recycler).adapter!!.itemCount

    private fun shows(activity: NiagaraStreamActivity, text: String) = ArrayList<View>().also {
        activity.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.isNotEmpty()

    @Test
    fun listsStoredAndFetchedPostsAndRefreshMarksThemSeen() {
        launcher.api.source.putPost(Post(4, "Pick one", "vote", false, 2L,
            vote = listOf(VoteOption(1, JsonPrimitive("red")), VoteOption(2, JsonPrimitive("blue")))))
        server.setVotes(4, mapOf(1 to 5))
        server.addPost(Post(7, "Fetched", "news", false, 1L, body = "Hello"))

        val activity = open("4,7,9")
        // Post 4 is stored, so only its votes are requested. Posts 7 and 9 are not stored, so they
        // are requested whole. Post 9 is unknown to the server and yields no row, which leaves two
        // rows.
        assertEquals(listOf("/posts/4/votes", "/posts/7", "/posts/9"), server.requests)
        assertEquals(2, rows(activity))
        // Option 2 has no count on the server and shows as 0.
        for (text in listOf("Pick one", "red: 5", "blue: 0", "Fetched", "Hello"))
            assertTrue(text, shows(activity, text))
        launcher.api.source.readableDatabase.rawQuery("SELECT id FROM posts WHERE seen = 1 ORDER BY id", null).use {
            assertEquals(listOf(4, 7), generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList())
        }

        // The refresh gesture finds the fetched post in the store now.
        server.requests.clear()
        // The flag is set by hand, as the gesture would set it, so awaitRefresh has a running
        // refresh to wait for.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = true
        activity.onRefresh()
        awaitRefresh(activity)
        // Post 7 is now stored and, unlike post 4, gets no request at all.
        assertEquals(listOf("/posts/4/votes", "/posts/9"), server.requests)
        assertEquals(2, rows(activity))

        // A backend that cannot be reached has no posts: the stored ones show.
        server.stop()
        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = true
        activity.onRefresh()
        awaitRefresh(activity)
        assertEquals(2, rows(activity))
    }

    @Test
    fun missingOrNonNumericSavedIdsFetchNothing() {
        val errors = ArrayList<Throwable>()
        // Errors thrown on the test thread are collected instead of failing the test. The handler
        // is removed in finally so later tests do not inherit it.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
        try {
            for (saved in listOf(null, "4,x"))
                assertEquals(0, rows(open(saved)))
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertTrue(server.requests.isEmpty())
        // Exactly one NumberFormatException is collected over the two openings, and no request is
        // made, so not even the valid id 4 in "4,x" is fetched.
        assertTrue(errors.toString(), errors.single() is NumberFormatException)
    }
}
