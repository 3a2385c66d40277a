/*
 * Drives the launcher's notification path end to end. A created NotificationListener service is
 * connected to the launcher's notifications, and notifications are posted with ranking maps built
 * in rank order. After idling the main looper, the test reads the resulting rows from the list
 * controller's item list. The tests cover row creation and removal, placement under the app's row,
 * ranking, media sessions, events dropped after a disconnect, chip actions and the status dialog.
 * Each test starts from a connected listener on the home state, and teardown disconnects and
 * clears the callback.
 */
package dralalio.launcher.notification

import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import android.widget.FrameLayout
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.FeedItem
import unnamed.FeedItemTile
import unnamed.MusicNoteViewHolder
import unnamed.TileAdapter.ChipHolder

@RunWith(RobolectricTestRunner::class)
class NotificationListenerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launcher = LauncherApplication.get(app)
    /**
     * Built and created once for each test instance.
     */
    private val service = Robolectric.buildService(NotificationListener::class.java).create().get()
    /**
     * Lazy, so only the tests that need an activity context build one.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    init {
        // Registers, connects and goes home in that order, then idles so queued work settles
        // before any test posts.
        NotificationListener.registerCallback(launcher.notifications)
        service.onListenerConnected()
        launcher.screenState.resetToHome()
        idle()
    }

    @After
    fun disconnect() {
        service.onListenerDisconnected()
        NotificationListener.clearCallback()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * All notifications come from one package and so belong to one app; the id makes their keys
     * and titles differ, as in Ann 1 and Ann 2.
     */
    private fun sbn(id: Int, vararg actions: Notification.Action) = StatusBarNotification("com.chat", "com.chat", id, null, 0, 0,
            Notification.Builder(app, "c").setContentTitle("Ann $id").setContentText("hi").setActions(*actions)
                    .setContentIntent(PendingIntent.getActivity(app, 0, Intent("open"), PendingIntent.FLAG_IMMUTABLE)).build(),
            Process.myUserHandle(), null, 0L)

    // Ranks in the order given.
    private fun ranks(vararg sbns: StatusBarNotification) = RankingMap(sbns.mapIndexed { rank, n ->
        Ranking().apply { populate(n.key, rank, true, 0, 0, 0, null, null, null, null, null, false, 0, false, 0, false, null, null, false, false, false, null, 0, false, 0, false) }
    }.toTypedArray())

    /**
     * Idles after each post so the asynchronous handling reaches the item list before the
     * assertions run.
     */
    private fun post(n: StatusBarNotification, map: RankingMap) {
        service.onNotificationPosted(n, map)
        idle()
    }

    /**
     * Read fresh on every access, because a rebuild may replace the list.
     */
    private val items get() = launcher.listController.getItemList().items

    private val rows get() = items.filterIsInstance<ExpandableNotificationView>()

    private fun titles() = launcher.notifications.notifications.map { it.title.toString() }

    @Test
    fun postedNotificationBecomesARowAndRemovalTakesItAway() {
        val a = sbn(1)
        // A single notification ranked first becomes exactly one expandable row, titled by its
        // content title.
        post(a, ranks(a))
        assertEquals("Ann 1", rows.single().presenter.entry?.title)
        // The removal comes with an empty ranking map.
        service.onNotificationRemoved(a, ranks())
        idle()
        assertEquals(listOf<String>(), titles())
        assertTrue(rows.isEmpty())
    }

    @Test
    fun rowGoesUnderTheListedAppAndStaysWhenTheListIsRebuilt() {
        // With the app listed in the favorites feed, its notification row should land right after
        // the app's row.
        launcher.model.feed.addItems(listOf(FeedItem("com.chat", "com.chat.Main", "Chat")))
        val a = sbn(1)
        post(a, ranks(a))
        // Switching to search and back rebuilds the home list, and the row must survive the
        // rebuild.
        launcher.screenState.showSearch()
        launcher.screenState.resetToHome()
        // Maps the last two rows to labels, using the notification title for the row that is not
        // an app tile, and expects Chat then Ann 1.
        assertEquals(listOf("Chat", "Ann 1"), items.takeLast(2).map { (it as? FeedItemTile)?.label ?: rows.single().presenter.entry?.title })
        service.onNotificationRemoved(a, ranks())
        idle()
        // After the removal, the app row is last again.
        assertEquals("Chat", (items.last() as FeedItemTile).label)
    }

    @Test
    fun rankingOrdersAnAppsNotificationsAndDropsUnranked() {
        val a = sbn(1)
        val b = sbn(2)
        post(a, ranks(a))
        post(b, ranks(a, b))
        assertEquals(listOf("Ann 1", "Ann 2"), titles())
        // An update that ranks only b drops a, leaving one row.
        service.onNotificationRankingUpdate(ranks(b))
        idle()
        assertEquals(listOf("Ann 2"), titles())
        assertEquals("Ann 2", rows.single().presenter.entry?.title)
    }

    @Test
    fun mediaSessionShowsItsAppAsAMusicNoteUntilItEnds() {
        launcher.model.feed.addItems(listOf(FeedItem(app.packageName, "Main", "Me")))
        // No idle is called here; the asserts right after adding or clearing the controller expect
        // the change to be applied already.
        val controller = MediaSession(app, "player").controller
        val sessions = shadowOf(app.getSystemService(MediaSessionManager::class.java))
        sessions.addController(controller)
        assertEquals(listOf(controller), launcher.notifications.sessions)
        // While the session lives, its app, listed as Me, shows as a music note row.
        assertEquals("Me", (items.single { it is MusicNoteViewHolder } as MusicNoteViewHolder).item.name)
        sessions.clearControllers()
        // Once the controllers are cleared, the app is an ordinary tile again and no music note
        // row remains.
        assertEquals(listOf("Me"), items.filterIsInstance<FeedItemTile>().map { it.label })
        assertTrue(items.none { it is MusicNoteViewHolder })
    }

    @Test
    fun eventsAfterADisconnectAreDropped() {
        val a = sbn(1)
        // Posted without idling and then disconnected, so even this first post is expected not to
        // reach the list.
        service.onNotificationPosted(a, ranks(a))
        service.onListenerDisconnected()
        // This post comes after the disconnect and is dropped as well.
        post(sbn(2), ranks(a))
        assertEquals(listOf<String>(), titles())
    }

    @Test
    fun chipClickSendsItsActionWithTheReplyOrTheContentIntent() {
        val reply = Notification.Action.Builder(null, "Reply",
                PendingIntent.getBroadcast(app, 0, Intent("reply"), PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(RemoteInput.Builder("answer").setChoices(arrayOf("Yes", "No")).build()).build()
        val read = Notification.Action.Builder(null, "Read", PendingIntent.getBroadcast(app, 1, Intent("read"), PendingIntent.FLAG_IMMUTABLE)).build()
        val typed = Notification.Action.Builder(null, "Answer", PendingIntent.getBroadcast(app, 2, Intent("typed"), PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(RemoteInput.Builder("text").build()).build()
        val a = sbn(1, reply, read, typed)
        post(a, ranks(a))
        val adapter = launcher.tileAdapter
        val position = adapter.items.indexOf(rows.single())
        // Builds and binds a holder by hand, as the RecyclerView would, in order to read the
        // chips.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(position)) as ChipHolder
        adapter.onBindViewHolder(holder, position)
        // The chips come in this order: the content text, one chip per reply choice, then one per
        // remaining action, ending with the free-text reply.
        assertEquals(listOf("hi", "Yes", "No", "Read", "Answer"), (0 until holder.chipGroup.childCount).map { (holder.chipGroup.getChildAt(it) as TextView).text.toString() })

        // Clicking Yes sends the reply broadcast, with the choice filled in under the remote input
        // key answer.
        holder.chipGroup.getChildAt(1).performClick()
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("reply", sent.action)
        assertEquals("Yes", RemoteInput.getResultsFromIntent(sent)?.getCharSequence("answer"))
        // Read has no remote input, so its broadcast is sent as is.
        holder.chipGroup.getChildAt(3).performClick()
        assertEquals("read", shadowOf(app).broadcastIntents.last().action)
        // A reply to be typed is not made up: the chip opens the notification.
        holder.chipGroup.getChildAt(4).performClick()
        assertEquals("read", shadowOf(app).broadcastIntents.last().action)
        assertEquals("open", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun statusDialogReportsWhetherAccessIsGranted() {
        // Opens the status dialog on each call and returns the dialog's message text.
        fun status(): String {
            NotificationDialogs.showStatus(launcher, activity)
            return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_text_message).text.toString()
        }
        assertEquals("Notification access is not granted; the listener is connected. Notifications held: 0.", status())
        // Listing the listener's component in this secure setting is what makes access count as
        // granted.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                NotificationListener.createComponentName(app).flattenToString())
        assertEquals("Notification access is granted; the listener is connected. Notifications held: 0.", status())
    }
}
