/*
 * Tests the expandable notification row, which puts an app's notification chips into a tile list,
 * and tests the icons of notification entries, under Robolectric. The first test builds a row over
 * a feed tile and the app's notification group, then checks which holders it agrees to bind. It
 * then sends the row change calls and watches the shared tile adapter for the range changes that
 * follow. The second test walks the icon choice from a person's own icon, to a text drawable of
 * initials, to no icon at all.
 */
package dralalio.launcher.notification

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.sesame.TextIconDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.FeedItem
import unnamed.FeedItemTile
import unnamed.TileAdapter

@RunWith(RobolectricTestRunner::class)
class NotificationRowTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launcher = LauncherApplication.get(app)

    /**
     * Every entry gets the key "k" plus its id and fixed text, so tests vary only the id and the
     * optional Person.
     */
    private fun entry(id: Long, content: Person? = null) = NotificationItem("k$id", id, "p", "Ada", "hi", content, emptyList(), null)

    @Test
    fun rowBindsChipsOnlyIntoChipHoldersAndRefreshesByChangeType() {
        val chips = launcher.notifications.AppNotifications("p")
        val tile = FeedItemTile(launcher, FeedItem("p", "p.A", "A"))
        val row = ExpandableNotificationView(launcher, tile, chips)
        // Building the row is expected to set the lowest bit of the tile's flags.
        assertEquals(1, tile.flags and 1)
        assertThrows(RuntimeException::class.java) { ExpandableNotificationView(launcher, row, chips) }
        val plain = TileAdapter.TileHolder(View(app))
        // A holder that is not a ChipHolder is refused, and the next check shows the refusal comes
        // before the holder gets an item.
        assertThrows(IllegalArgumentException::class.java) { row.bind(plain) }
        assertNull(plain.item)
        chips.entries.add(entry(1))
        val holder = launcher.tileAdapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.Theme_Launcher)), TileAdapter.TYPE_CHIP) as TileAdapter.ChipHolder
        row.bind(holder)
        assertEquals(1, holder.chipGroup.childCount)
        val changed = mutableListOf<Int>()
        launcher.tileAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changed += positionStart }
        })
        row.onItemChanged(0, 16)
        row.onItemChanged(1, 3)
        chips.entries.add(0, entry(2))
        row.onItemChanged(2, 16)
        // Over the three change calls, with an entry put at the front before the last one, the
        // observer must record only the starting positions 1 and then 2.
        assertEquals(listOf(1, 2), changed)
    }

    @Test
    fun iconFallsBackToInitialsAndThenToNone() {
        val icon = Person.Builder().setName("Ada").setIcon(IconCompat.createWithResource(app, R.drawable.ic_weather_rain)).build()
        assertFalse(NotificationInfo("t", entry(1, icon)).createIcon(app, 40) is TextIconDrawable)
        val initials = NotificationInfo("t", entry(1, Person.Builder().setName("Ada Lovelace").build())).createIcon(app, 40)
        // The size argument, 40, becomes the drawable's intrinsic width.
        assertTrue(initials is TextIconDrawable && initials.intrinsicWidth == 40)
        // A Person with neither an icon nor a name yields no icon.
        assertNull(NotificationInfo("t", entry(1, Person.Builder().build())).createIcon(app, 40))
    }
}
