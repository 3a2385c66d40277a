/*
 * Robolectric tests that drive the one shared LauncherApplication: the suggestion cards of the
 * home list, the padding and scrollbar math of the layout metrics, and the system-state tracker.
 * Each step writes preferences or sizes on that shared object. The next onResume, dispatchEvent or
 * updateHeight call then reads them, so the order of calls inside each test matters.
 */
package dralalio.launcher.util

import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.SuggestionItem

@RunWith(RobolectricTestRunner::class)
class HomeMetricsTest {

    private val launcher = LauncherApplication.get(RuntimeEnvironment.getApplication())

    @Test
    fun suggestionCardsComeAndGoWithTheirConditions() {
        val home = launcher.screenState.homeList
        // Reads the ids of the current tiles. The cast expects every tile to be a SuggestionItem,
        // so any other tile fails the test with ClassCastException.
        val cards = { home.tiles.map { (it as SuggestionItem).id } }
        // Stores the changelog version code with commit, so the next onResume reads the new value.
        val changelog = { code: Int -> launcher.prefs.edit().putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", code).commit() }
        changelog(150)
        launcher.screenState.onResume()
        assertTrue(14 in cards() && 9 !in cards())
        assertTrue(home.itemList.items.any { it is SuggestionItem && it.id == 14 })
        changelog(200)
        launcher.screenState.onResume()
        // Raising the stored code from 150 to 200 must remove card 14, so that card's condition
        // depends on this code.
        assertFalse(14 in cards())
        changelog(100)
        launcher.screenState.homeList.dispatchEvent(9)
        assertTrue(9 in cards())
        // An event id that has no case is expected to throw SwitchCaseException rather than be
        // ignored.
        assertThrows(SwitchCaseException::class.java) { home.dispatchEvent(5) }
    }

    @Test
    fun layoutMetricsPadsTheListAndRefusesAnInvertedRange() {
        val metrics = launcher.layoutMetrics
        var told = 0
        metrics.addListener(object : LayoutMetrics.OnLayoutChangedListener {
            override fun onLayoutChanged(layoutMetrics: LayoutMetrics) { told++ }
        }, false)
        metrics.updateHeight(1000)
        // (1000 - 500 + 200) / 2 at density 1; favorites capped at 160dp
        assertEquals(350, metrics.topPadding)
        assertEquals(160, metrics.getFavoritesTopPadding())
        // The count is 1 after a single updateHeight, so registering the listener with false did
        // not call it.
        assertEquals(1, told)
        assertEquals(500, metrics.computeScrollbarSection(0))
        // The section runs from 500 at 0 up to the full height minus the action bar at 100.
        assertEquals(1000 - metrics.actionBarHeight, metrics.computeScrollbarSection(100))
        metrics.setFavoritesTopPadding(80)
        // The saved percentage is applied again by updateHeight at the same height and must give
        // back 80.
        metrics.saveFavoritesTopPaddingPercentage()
        metrics.updateHeight(1000)
        assertEquals(80, metrics.getFavoritesTopPadding())
        assertEquals(240, metrics.clampCustomTopPadding(999))
        metrics.updateHeight(metrics.actionBarHeight + 1)
        // With the height one pixel above the action bar, a section is expected to throw
        // ArithmeticException.
        assertThrows(ArithmeticException::class.java) { metrics.computeScrollbarSection(0) }
    }

    @Test
    fun systemStateTrackerNoticesALocaleChange() {
        val tracker = SystemStateTracker(launcher)
        // A new tracker with nothing saved reports a change. After saveState, a fresh tracker
        // reports none, so the saved state outlives the instance.
        assertTrue(tracker.hasStateChanged())
        tracker.saveState()
        assertFalse(SystemStateTracker(launcher).hasStateChanged())
        // Changing the Robolectric qualifiers to French changes the locale that the next tracker
        // reads.
        RuntimeEnvironment.setQualifiers("fr")
        assertTrue(SystemStateTracker(launcher).hasStateChanged())
    }
}
