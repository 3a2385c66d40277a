/*
 * Robolectric tests of the launcher's feed model and list screens, all going through the one
 * shared LauncherApplication. They cover feed listeners and their storage in SQLite, usage counts,
 * list-state switching, the custom icon editor opened by long-press, the clock tile and the
 * at-a-glance widgets. Work that finishes later is waited for with await, which polls while it
 * drains the main looper. Preferences and the battery broadcast are set before the tile or
 * controller reads them. feed, rows and state are getters, so each read sees the current objects
 * and not ones captured at construction.
 */
package unnamed

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.icon.IconInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPackageManager

@RunWith(RobolectricTestRunner::class)
class ListModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launcher = LauncherApplication.get(app)
    private val feed get() = launcher.model.feed
    private val rows get() = launcher.itemUpdater.items
    private val state get() = launcher.screenState.getState()
    private val a = FeedItem("p.a", "p.a.A", "A")
    private val b = FeedItem("p.b", "p.b.B", "B")

    private fun await(done: () -> Boolean) {
        // Polls for up to five seconds, sleeping 5 ms and idling the main looper each round so
        // posted callbacks can run. Once the deadline passes, the assertion fails the test.
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Waits until the favorites stored in the database equal the components of the in-memory feed,
     * in the same order.
     */
    private fun stored() = await { launcher.model.database.feedDao.loadFeed(FeedManager.FAVORITES) == feed.getItems().map { it.component } }

    // Long-presses the row and picks "Edit icon" of the app's options.
    private fun editIcon(row: TileItem) {
        val holder = launcher.tileAdapter.onCreateViewHolder(FrameLayout(app), row.viewType)
        row.bind(holder)
        holder.itemView.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        // Finds the option by its label in the latest dialog. single fails unless exactly one view
        // matches, and the click goes to the label's parent view.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "Edit icon", View.FIND_VIEWS_WITH_TEXT)
        (found.single().parent as View).performClick()
    }

    private fun prefs(vararg keys: Pair<String, Boolean>) =
        launcher.preferences.edit().apply { for ((k, v) in keys) putBoolean("dralalio.launcher.key.$k", v) }.commit()

    /**
     * The broadcast is sticky, so receivers registered later still get the level. The status is
     * always charging.
     */
    private fun battery(level: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

    @Test
    fun feedTellsListenersOfChangesAndReloadsFromSqlite() {
        // The model starts with exactly one item, which is used as home.
        val home = launcher.model.items.single()
        val seen = mutableListOf<Pair<Int, List<FeedItem>>>()
        // Records, for each FAVORITES change, the size of the old list paired with the new items.
        launcher.model.listenerHub.add(object : BaseItem(arrayOf(FeedManager.FAVORITES)) {
            override fun onItemsChanged(oldItems: List<FeedItem>, newItems: List<FeedItem>, movedItems: List<FeedItem>) {
                seen += oldItems.size to newItems
            }
        })
        feed.addItems(listOf(a, b))
        stored()
        feed.addItems(listOf(b))
        feed.removeItems(listOf(a, home))
        stored()
        feed.updateItems(listOf(home, b))
        stored()
        // Four calls are expected across the adds, the removal and the update, each one pairing
        // the old list's size with the new items.
        assertEquals(listOf(0 to listOf(a), 0 to listOf(b), 1 to emptyList(), 1 to listOf(home, b)), seen)
        // Opening home must raise its stored usage count to 1.
        home.open(launcher)
        await { launcher.model.database.feedDao.loadUsage()[home.component] == 1 }
        // A new FeedManager reads what was stored: only home is expected, with a usage count of 1.
        FeedManager(launcher).run {
            assertEquals(listOf(home), feed.getItems())
            assertEquals(1, items.single().usageCount)
        }
    }

    @Test
    fun listSwitchesStatesUnlessSuppressedOrCurrentAndForcingOverridesBoth() {
        val list = launcher.listController
        assertEquals(0, state)
        // The first switch succeeds and puts the clock row first. A second call returns false
        // because the list is already primary.
        assertTrue(list.switchToPrimary())
        assertEquals(SearchListener.CLOCK_ID, rows[0].itemId)
        assertFalse(list.switchToPrimary())
        // While the list is suppressed, showSearch is refused, but forceSwitchToPrimary still
        // reaches state 1.
        list.setSuppressed(true)
        assertFalse(launcher.screenState.showSearch())
        assertTrue(list.forceSwitchToPrimary())
        assertEquals(1, state)
        list.setSuppressed(false)
        // Switching to the suppressed tile gives state 7 and an empty list.
        assertTrue(list.switchToSuppressedTile())
        assertEquals(7, state)
        assertTrue(rows.isEmpty())
    }

    @Test
    fun longPressOpensTheAppsIconsWhichSearchAndApply() {
        // Installs a package whose app icon is one of this app's drawables, and maps its resources
        // to the app's own, so the icon lookup can find that icon.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "p.icons"
            applicationInfo = ApplicationInfo().apply { packageName = "p.icons"; icon = R.drawable.ic_weather_rain; nonLocalizedLabel = "Rain" }
        })
        ShadowPackageManager.resources["p.icons"] = app.resources
        val item = FeedItem("p.icons", "p.icons.Main", "Rain")
        feed.addItems(listOf(item, a, b))
        launcher.screenState.resetToHome()
        val appRow = { i: FeedItem -> rows.first { (it as? FeedItemTile)?.item == i } }
        // Editing opens state 11. The icons arrive later, which is why the test waits for rows.
        editIcon(appRow(item))
        assertEquals(11, state)
        await { rows.isNotEmpty() }
        assertEquals("Edit icon", launcher.screenState.getCurrent().title)
        val icon = rows.single() as CustomIconItem
        assertTrue(launcher.screenState.showSearch())
        val search = launcher.screenState.getCurrent() as SearchCustomIconsScreen
        // The search filters the icons: "snow" matches nothing, while "rai" matches the single
        // icon.
        search.setQuery("snow")
        assertTrue(rows.isEmpty())
        search.setQuery("rai")
        assertEquals(listOf(icon), rows)
        // Clicking the icon sets it as the item's custom icon and returns to state 1.
        icon.onClick(TileAdapter.TileHolder(View(app)), View(app))
        assertNotNull(item.customIcon)
        assertEquals(1, state)
        // Reopening uses the stored icons; a package without icons goes back home.
        editIcon(appRow(item))
        assertTrue(rows.single() is CustomIconItem)
        launcher.screenState.resetToHome()
        // a has no icons, so the editor opens in state 11 and then falls back to state 1 by
        // itself.
        editIcon(appRow(a))
        assertEquals(11, state)
        await { state == 1 }
        // A result that comes after the user went on to search leaves the search shown.
        editIcon(appRow(b))
        launcher.screenState.resetToHome()
        assertTrue(launcher.screenState.showSearch())
        // Waits until b's icons are stored before checking that the search screen is still the
        // current one.
        await { launcher.iconRepository.getIcons(IconInfo(app, "p.b")) != null }
        assertTrue(launcher.screenState.getCurrent() is SearchScreen)
    }

    @Test
    fun clockTileShowsPartsPerPreferencesAndTheGlanceTexts() {
        // Clock hidden, legacy weather and battery on. The reading of 21.4 is expected to show as
        // 21°, and level 40 as "40% charging".
        prefs("SHOW_CLOCK" to false, "WEATHER_ALLOW_LEGACY" to true, "WEATHER_ENABLED" to true, "SHOW_BATTERY" to true)
        battery(40)
        launcher.weatherStatus.update(WeatherStatus.State(true, 21.4, "clear"))
        val tile = launcher.tileAdapter.onCreateViewHolder(FrameLayout(app), TileAdapter.TYPE_CLOCK) as ClockTile
        val view = { id: Int -> tile.itemView.findViewById<TextView>(id) }
        // SHOW_CLOCK false hides only the clock view; the date stays visible.
        assertEquals(View.GONE, tile.clockView.visibility)
        assertEquals(View.VISIBLE, tile.dateView.visibility)
        assertEquals("21°", view(R.id.weather_temperature).text.toString())
        assertEquals("40% charging", view(R.id.battery_text).text.toString())
        // Turning weather off and calling updateWeather must hide both the weather button and the
        // temperature.
        prefs("WEATHER_ENABLED" to false)
        tile.updateWeather()
        assertEquals(View.GONE, tile.itemView.findViewById<View>(R.id.weather_button).visibility)
        assertEquals(View.GONE, view(R.id.weather_temperature).visibility)
    }

    @Test
    fun atAGlanceStartsAndStopsWidgetsAsPreferencesChange() {
        battery(40)
        val glance = launcher.atAGlanceController
        var updates = 0
        glance.addListener(object : AtAGlanceController.AtAGlanceListener {
            override fun onUpdated() { updates++ }
        })
        prefs("SHOW_BATTERY" to true)
        // SHOW_BATTERY alone leaves the battery unset. It appears only after WEATHER_ALLOW_LEGACY
        // is also true, and then reads the sticky level 40.
        assertNull(glance.atAGlanceInfo.battery)
        prefs("WEATHER_ALLOW_LEGACY" to true)
        assertEquals(40, glance.atAGlanceInfo.battery?.level)
        val started = updates
        // A new sticky broadcast reaches the widget once the looper is idled.
        battery(41)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(41, glance.atAGlanceInfo.battery?.level)
        prefs("OTHER" to true)
        // Changing an unrelated key still fires exactly one onUpdated.
        assertEquals(started + 1, updates)
        // Turning battery off fires one more update, clears the battery info and unregisters the
        // BatteryWidget receiver.
        prefs("SHOW_BATTERY" to false)
        assertNull(glance.atAGlanceInfo.battery)
        assertEquals(started + 2, updates)
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is BatteryWidget })
    }
}
