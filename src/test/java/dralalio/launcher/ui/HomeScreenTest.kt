/*
 * Provides a harness that registers two launcher apps and starts the home activity from the
 * package's launch intent. It offers helpers to type, settle, read texts and tap, and the home
 * screen tests below use it. Screen state is read as a number: 1 on the plain home list, 5 while a
 * query is shown and 6 while favorites are arranged. The tests cover filtering, adding, removing
 * and dragging favorites into a new stored order, closing search, hiding the status bar, and
 * restarting after a density change.
 */
package dralalio.launcher.ui

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.FeedManager
import unnamed.WeatherStatus
import java.time.Duration

/** Starts the home screen from the launcher intent with two installed apps. */
@RunWith(RobolectricTestRunner::class)
abstract class HomeHarness {
    lateinit var controller: ActivityController<HomeActivity>
    lateinit var activity: HomeActivity
    lateinit var launcher: LauncherContext
    val app = RuntimeEnvironment.getApplication()
    /**
     * search, prefs and state are read afresh on each access, so they follow a replaced activity.
     */
    val search get() = activity.findViewById<SearchView>(R.id.toolbar_search_view)
    val prefs get() = launcher.sharedPreferences
    val state get() = launcher.screenState.getState()

    @Before
    fun start() {
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Each name becomes a launcher entry in the package "app." plus its first letter, giving
        // "app.A" and "app.B", with the activity "Main".
        for (name in listOf("Alpha Camera", "Beta Mail")) shadowOf(app.packageManager).addResolveInfoForIntent(query,
                ResolveInfo().apply { nonLocalizedLabel = name; activityInfo = ActivityInfo().apply { packageName = "app.${name[0]}"; this.name = "Main" } })
        launcher = LauncherApplication.get(app)
        controller = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        activity = controller.get()
        settle()
    }

    /** Runs the main looper until the launcher's coroutines (weather fetch, dialogs) are done, within half a second. */
    fun settle() {
        // Twenty rounds of 25 ms make the half-second bound. The job check starts only on the
        // fourth round, so work posted by the first idles has time to start coroutines before the
        // loop can stop.
        for (i in 0 until 20) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
            if (i >= 3 && launcher.coroutineContext.job.children.none()) return
        }
    }

    fun type(text: String, submit: Boolean = false) {
        // Outside search state, focus is cleared first so that the request below is a real gain of
        // focus on the search view.
        if (state != 5) search.clearFocus()
        search.isIconified = false
        search.requestFocus()
        search.setQuery(text, submit)
        settle()
    }

    /**
     * Collects shown views depth first, each parent before its children, and a hidden view drops
     * its whole subtree.
     */
    fun views(view: View): List<View> = if (!view.isShown) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun texts(view: View) = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    fun rows() = texts(activity.findViewById(R.id.recycler_view))

    /**
     * The latest dialog counts only while it still shows, so a dismissed one gives null.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts() = dialog()?.let { texts(it.window!!.decorView) }.orEmpty()

    /**
     * Among shown clickable views whose texts include the text, the last in depth-first order is
     * tapped. A descendant always comes after its ancestors, so the innermost match wins.
     */
    fun tap(root: View, text: String) = views(root).last { it.hasOnClickListeners() && text in texts(it) }.performClick().also { settle() }

    /**
     * Taps within the showing dialog, and fails when no dialog shows.
     */
    fun click(text: String) = tap(dialog()!!.window!!.decorView, text)
}

class HomeScreenTest : HomeHarness() {

    @Test
    fun startsWithToolbarAndList() {
        assertEquals(1, state)
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown && search.isShown)
        // The home tile is the registered one, so the favorites card shows while there are none.
        assertTrue(rows().toString(), activity.getString(R.string.add_to_favorites_explanation) in rows())
    }

    @Test
    fun typingFiltersTheList() {
        type("alp")
        assertEquals(5, state)
        assertTrue(rows().toString(), "Alpha Camera" in rows() && "Beta Mail" !in rows())
        type("mail")
        assertEquals(listOf("Beta Mail"), rows())
        // Back home, rows that showed apps show cards: their long press opens nothing.
        activity.onBackPressed()
        // One simulated second lets the return home finish before the rows are long-pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = activity.findViewById<ViewGroup>(R.id.recycler_view)
        for (i in 0 until list.childCount) list.getChildAt(i).performLongClick()
        assertEquals(1, state)
        assertEquals(null, dialog())
    }

    @Test
    fun favoritesAreAddedFromTheAppsOptionsTakenOffAndArranged() {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Takes the last direct child of the list whose texts include the name.
        fun row(name: String) = views(list).last { it.parent === list && name in texts(it) }
        fun option(name: String, option: String) = row(name).performLongClick().also { settle(); click(option) }
        // Stored favorites are read back from the database with everything from the first '/' cut
        // off, leaving the package.
        fun stored() = launcher.model.database.feedDao.loadFeed(FeedManager.FAVORITES).map { it.substringBefore('/') }
        type("a")
        option("Beta Mail", "Add to favorites")
        option("Alpha Camera", "Add to favorites")
        activity.onBackPressed()
        assertTrue(rows().containsAll(listOf("Alpha Camera", "Beta Mail")))
        // Favorites are stored in the order they were added: Beta Mail, then Alpha Camera.
        assertEquals(listOf("app.B", "app.A"), stored())
        option("Beta Mail", "Remove from favorites")
        assertTrue("Beta Mail" !in rows())
        assertEquals(listOf("app.A"), stored())

        // Beta Mail is put back through the model, after Alpha Camera, so the drag below has two
        // rows to reorder.
        launcher.model.feed.addItems(listOf(launcher.model.items.first { it.name == "Beta Mail" }))
        // Event 3 opens the drawer options dialog, from which arranging starts in state 6.
        launcher.touchController.handleTouch(3, null)
        settle()
        click("Arrange favorites")
        assertEquals(6, state)
        // A long press picks the first row up; moved below the second, it is saved there on leaving.
        val first = row("Alpha Camera")
        // Touches are placed 10 px in and at an offset from the picked row's top, so steps of one
        // and two row heights move it past the second row.
        fun touch(action: Int, y: Int) = list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, first.top + y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 5)
        first.performLongClick()
        for (y in listOf(first.height, first.height * 2, first.height * 2)) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, first.height * 2)
        activity.onBackPressed()
        settle()
        assertEquals(listOf("app.B", "app.A"), stored())
    }

    @Test
    fun focusLossAndBackCloseSearch() {
        type("alp")
        search.clearFocus()
        assertEquals("a query keeps the search", 5, state)
        type("")
        search.clearFocus()
        assertEquals(1, state)
        type("alp")
        activity.onBackPressed()
        assertEquals(1, state)
        type("alp")
        // A window focus change followed by a new main intent stands for the home key, which must
        // also close search.
        controller.windowFocusChanged(true).newIntent(Intent(Intent.ACTION_MAIN))
        assertEquals("home key", 1, state)
    }

    @Test
    fun hideStatusBarOnlyWithWeather() {
        // The window's fullscreen flag stands for a hidden status bar.
        fun hidden() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        prefs.edit().putBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", true).apply()
        // The preference alone does not hide the status bar; it hides only once a weather state is
        // set.
        assertTrue(!hidden())
        launcher.weatherStatus.update(WeatherStatus.State(true, 20.0, "clear"))
        assertTrue(hidden())
        prefs.edit().putBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false).apply()
        assertTrue(!hidden())
    }

    @Test
    fun densityChangeRestarts() {
        val config = Configuration(activity.resources.configuration)
        // A night-mode change alone must not restart the screen.
        controller.configurationChange(config.apply { uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // The copy keeps the night mode just applied, so only the doubled density differs.
        controller.configurationChange(Configuration(config).apply { densityDpi *= 2 })
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, restart.component?.className)
        assertTrue(activity.isFinishing)
        // As on a device, the old screen pauses first, then stops and goes only after the new one has started.
        val old = controller.pause()
        controller = Robolectric.buildActivity(HomeActivity::class.java, restart).setup()
        activity = controller.get()
        old.stop().destroy()
        // One simulated second lets the new screen settle before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)
        type("alp")
        assertTrue(rows().toString(), "Alpha Camera" in rows())
        controller.windowFocusChanged(true).newIntent(Intent(Intent.ACTION_MAIN))
        assertEquals("home key", 1, state)
    }
}
