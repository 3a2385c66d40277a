/*
 * Central model for installed apps and their feeds. Apps are queried from the package manager on
 * first access, merged with the stored usage counts and sorted by lowercase name. The favorites
 * feed is then built by matching stored components against them. A use updates memory at once and
 * is written to the database on the IO dispatcher. The most-used list is recomputed on each read:
 * with counts 0, 2 and 4, the threshold is the mean of 2 and 4, which is 3, so only the app at 4
 * qualifies.
 */
package unnamed

import android.content.Intent
import android.graphics.drawable.Drawable
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.SystemStateTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The installed apps with their usage counts, and the feeds built from them, read back from the
 * database on start.
 */
class FeedManager(private val launcher: LauncherContext) : CoroutineScope by launcher {

    val database = FeedDatabase(launcher.appContext)

    val listenerHub = FeedListenerHub()

    /**
     * Feeds registered by id; adding a second feed with the same id replaces the first.
     */
    private val feeds = HashMap<Int, FeedData>()

    /** Every launchable app, by name. */
    val items: List<FeedItem> by lazy { loadApps() }

    /** The favorites on the home screen. */
    internal val feed: FeedData by lazy { FeedData(this, launcher, FAVORITES, 0, loadFeed(FAVORITES)) }

    /** Apps used more often than the threshold, most used first. */
    val mostUsed: List<FeedItem>
        get() = items.filter { it.usageCount > usageThreshold }.sortedByDescending { it.usageCount }

    /** The mean use count of the apps used at all. */
    val usageThreshold: Int
        get() = items.filter { it.usageCount != 0 }.map { it.usageCount }.average().takeIf { !it.isNaN() }?.toInt() ?: 0

    internal fun addFeed(feed: FeedData) {
        feeds[feed.id] = feed
    }

    fun countUse(item: FeedItem) {
        // The count is captured after the increment, e.g. 4 becomes 5 and 5 is written, even if
        // another use increments it before the write runs.
        val count = ++item.usageCount
        // The write runs off the calling thread; a failure is only logged, and the in-memory count
        // stays ahead of the stored one.
        launch(Dispatchers.IO) {
            try {
                database.feedDao.setUsage(item.component, count)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /** Gives the item the icon the user picked. */
    fun setIcon(item: FeedItem, icon: Drawable) {
        item.customIcon = icon
        // Refreshes the whole adapter, so every row showing this item rebinds and getIcon returns
        // the custom icon.
        launcher.tileAdapter.refresh()
    }

    /** Starts the app of the item with this id. */
    fun execute(itemId: Long) {
        // Unknown ids are ignored; if several apps share the hashed id, the first in name order is
        // opened.
        val item = items.firstOrNull { it.id == itemId } ?: return
        item.open(launcher)
    }

    private fun loadFeed(id: Int): List<FeedItem> {
        // Stored components with no installed app are dropped, e.g. stored A, B, C with B
        // uninstalled gives A, C.
        val byComponent = items.associateBy { it.component }
        return database.feedDao.loadFeed(id).mapNotNull { byComponent[it] }
    }

    private fun loadApps(): List<FeedItem> {
        // The system state tracker is consulted before apps are listed; on a change, it saves its
        // update time and its state.
        SystemStateTracker(launcher).run {
            if (hasStateChanged()) {
                SystemStateTracker.saveUpdateTime(launcher)
                saveState()
            }
        }
        val pm = launcher.appContext.packageManager
        val usage = database.feedDao.loadUsage()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Apps with no row in the usage table start at zero.
        return pm.queryIntentActivities(intent, 0).map {
            FeedItem(it.activityInfo.packageName, it.activityInfo.name, it.loadLabel(pm)).apply {
                usageCount = usage[component] ?: 0
            }
        }.sortedBy { it.name.toString().lowercase() }
    }

    companion object {
        const val FAVORITES = 4
    }
}
