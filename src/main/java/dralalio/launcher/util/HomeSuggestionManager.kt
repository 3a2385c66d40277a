/*
 * Tracks which home suggestions, keyed by integer ids, currently apply and tells the
 * SearchListener when each one is shown or hidden. isConditionMet decides whether an item is kept
 * in the list at all, and shouldShow decides whether a kept item is visible. refresh either
 * rebuilds from a fixed id list, at most once per interval, or rechecks only the items already
 * held. updateItemById rechecks a single id on demand. Each listener call comes after isVisible is
 * set, with true for shown and false for hidden.
 */
package dralalio.launcher.util

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.weather.WeatherWidget
import unnamed.HomeHSI
import unnamed.SearchListener
import unnamed.SuggestionItem

internal class HomeSuggestionManager(
    private val host: LauncherContext,
    private val listener: SearchListener
) {

    private val context = host.context
    /**
     * Starts with zero capacity and is trimmed back once it empties, so an idle manager keeps no
     * spare slots.
     */
    private var items = ArrayList<SuggestionItem>(0)

    // 6 hours
    private val refreshIntervalMs = 21600000
    /**
     * Zero means the first refresh always takes the full reload path.
     */
    private var lastRefreshTime = 0L

    private fun reloadItems() {
        // Suggestion ids that are checked on every full reload
        val ids = mutableListOf(0, 1, 2, 4, 6, 9, 10, 11, 14, 15)

        // Walks backwards so removeAt does not shift entries not yet visited.
        var i = ids.size - 1
        while (i >= 0) {
            val id = ids[i]
            if (!isConditionMet(id)) {
                ids.removeAt(i)
            }
            i--
        }

        // On the first fill every surviving id gets a new item. Later, only ids not already
        // present by SuggestionItem equality are added. Held items whose condition has lapsed stay
        // until refreshItems or updateItemById drops them.
        if (items.isEmpty()) {
            items = ArrayList(ids.size)

            ids.forEach { id ->
                val item = SuggestionItem(host, this, id)
                val shouldShow = shouldShow(id)
                item.isVisible = shouldShow

                if (shouldShow) {
                    listener.onItemChanged(item, true)
                }

                items.add(item)
            }
        } else {
            ids.forEach { id ->
                val item = SuggestionItem(host, this, id)

                if (!items.contains(item)) {
                    val shouldShow = shouldShow(id)
                    item.isVisible = shouldShow

                    if (shouldShow) {
                        listener.onItemChanged(item, true)
                    }

                    items.add(item)
                }
            }
        }
    }

    /**
     * A met condition syncs visibility and reports only a real change. An unmet one reports a hide
     * if the item was visible and then removes it. Iterates backwards for the same removal reason.
     */
    private fun refreshItems() {
        var i = items.size - 1
        while (i >= 0) {
            val item = items[i]

            val isConditionMet = isConditionMet(item.id)
            val shouldShow = shouldShow(item.id)

            if (isConditionMet) {
                if (shouldShow != item.isVisible) {
                    item.isVisible = shouldShow
                    listener.onItemChanged(item, shouldShow)
                }
            } else {
                if (item.isVisible) {
                    listener.onItemChanged(item, false)
                }

                items.removeAt(i)
            }

            i--
        }

        if (items.isEmpty()) {
            items.trimToSize()
        }
    }

    fun updateItem(item: SuggestionItem) {
        updateItemById(item.id)
    }

    fun updateItemById(id: Int) {
        val isConditionMet = isConditionMet(id)
        // With an unmet condition and nothing held, there is nothing to hide or remove.
        if (!isConditionMet && items.isEmpty()) return

        val shouldShow = shouldShow(id)

        val pos = items.indexOfFirst {
            it.id == id
        }

        if (pos != -1) {
            val item = items[pos]

            if (isConditionMet) {
                if (item.isVisible != shouldShow) {
                    item.isVisible = shouldShow
                    listener.onItemChanged(items[pos], shouldShow)
                }
            } else {
                items.removeAt(pos)
                if (item.isVisible) listener.onItemChanged(item, false)
            }
        } else if (isConditionMet) {
            val item = SuggestionItem(host, this, id)
            item.isVisible = shouldShow
            items.add(item)
            if (shouldShow) listener.onItemChanged(item, true)
        }
    }

    /**
     * Any id without its own case is visible whenever its condition holds.
     */
    private fun shouldShow(id: Int): Boolean {
        return when (id) {
            0 -> NetworkUtils.isConnected(context)
            2 -> host.notifications.isSilent
            // Only shown once a home tile of type 11 exists
            4 -> listener.tiles.any { (it as HomeHSI).type == 11 }
            else -> true
        }
    }

    fun refresh() {
        val current = System.currentTimeMillis()
        // Reload items once the refresh interval has passed
        if (current > lastRefreshTime + refreshIntervalMs) {
            lastRefreshTime = current
            reloadItems()
        } else if (items.isNotEmpty()) { // Otherwise, just refresh the suggestions
            refreshItems()
        }
    }

    private fun isConditionMet(id: Int): Boolean {
        fun prefsInt(key: String, default: Int): Int {
            return host.prefs.getInt(key, default)
        }

        fun prefsBool(key: String, default: Boolean): Boolean {
            return host.prefs.getBoolean(key, default)
        }

        // Other ids, such as 5, 7 or 8, throw SwitchCaseException. With no stored changelog value,
        // the default 280 makes ids 9 and 14 false. Ids 15 and 16 are always false, so reloadItems
        // always drops 15.
        return when (id) {
            0 -> !NetworkUtils.hasNetwork(context)
            1 -> host.notifications.run { isEnabled && !isSilent }
            2 -> host.notifications.run { isEnabled && !isBlocked }
            3 -> host.notifications.hasAccess
            4 -> prefsBool("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true) && !host.screenState.mostUsed.isEmpty()
            6 -> TutorialChecker.hasPending(host.tiles)
            9 -> prefsInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 280) < 138
            10 -> host.componentHolder.isReady
            11 -> host.componentHolder.isEnabled
            12 -> WeatherWidget.isAvailable(host)
            13 -> prefsBool("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)
            14 -> prefsInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 280) < 157
            15, 16 -> false
            else -> throw SwitchCaseException(id)
        }
    }
}
