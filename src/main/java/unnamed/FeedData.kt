/*
 * Keeps the ordered item list of one feed, identified by id, in both a plain field and an
 * AtomicReference that setItems always updates together. addItems, updateItems and
 * removeItemsInternal each compare the incoming list with the old one, call refresh on the
 * affected items, swap in a new list, tell the listenerHub listeners that accept this id, and then
 * persist through saveFeed on Dispatchers.IO. Items that addItems or updateItems add here are
 * removed from any child feeds given to setChildFeeds, with those children notifying and saving in
 * turn. Equality and hashing use only id.
 */
package unnamed

import dralalio.launcher.core.FeedFile
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal open class FeedData(
    manager: FeedManager,
    file: FeedFile,
    id: Int,
    sourceType: Int,
    items: List<FeedItem> = emptyList<FeedItem>()
) : BaseFeed(manager, file, id, sourceType), Iterable<FeedItem>, ItemCollection {

    private var items: List<FeedItem>
    /**
     * getItems reads the list from here rather than from the items field.
     */
    private val itemsRef = AtomicReference<List<FeedItem>>()
    private var childFeeds: List<FeedData>? = null

    init {
        this.items = items
        itemsRef.set(items)
        // Only feeds with sourceType 0 register with the manager, and only they send
        // onItemsUpdated in updateItems.
        if (sourceType == 0) {
            manager.addFeed(this)
        }
    }

    // Items newly added to this feed are taken out of the child feeds.
    private fun updateChildren(list: List<FeedItem>) {

        if (childFeeds != null) {
            for (child in childFeeds!!){
                child.removeItems(list)
            }
        }
    }

    private fun setItems(list: List<FeedItem>) {
        this.items = list
        itemsRef.set(list)
    }

    private fun saveFeed() {
        val shouldUpdate = shouldSave()
        if (shouldUpdate) {
            // The list is captured before launching, so the coroutine writes the list as it was
            // when saveFeed ran, even if items is replaced before the write.
            val currentItems = items
            manager.launch(Dispatchers.IO) {
                try {
                    manager.database.feedDao.insertFeed(id,
                        sourceType,
                        currentItems
                    )
                }catch (e: Exception){
                    // A failed write is only logged, and the in-memory list keeps the change.
                    Logger.error(e)
                }
            }
        }
    }

    fun setChildFeeds(childFeeds: List<FeedData>) {
        this.childFeeds = childFeeds
    }

    fun getItems(): List<FeedItem> {
        return itemsRef.get() ?: emptyList()
    }

    override fun hasItems(): Boolean {
        return items.isNotEmpty()
    }
    fun copyItems(): List<FeedItem> {
        return ArrayList(items)
    }

    override fun removeItems(list: List<FeedItem>) {
        removeItemsInternal(list, true)
    }

    fun asMutableItems(): List<FeedItem> {
        return items
    }

    fun replaceItems(list: List<FeedItem>) {
        setItems(list)
    }

    fun containsItem(item: FeedItem?): Boolean {
        return items.contains(item)
    }

    fun getTypeName(): String {
        // Ids not listed fall back to a generic label; for example, id 3 gives "feedType: 3".
        return when (id) {
            1 -> "Media"
            2 -> "Imported"
            4 -> "Favorites"
            5 -> "Home widget"
            6 -> "Most used"
            7 -> "Most used blacklist"
            9 -> "Blacklist"
            else -> "feedType: $id"
        }
    }

    /**
     * Matches equals, which also compares only id.
     */
    override fun hashCode(): Int {
        return id;
    }

    override fun updateItems(list: List<FeedItem>) {
        // Example: old [A, B] and list [B, C] give listeners old [A, B] and new [B, C], and added
        // becomes [C], so children lose C. A is dropped without a refresh, and children are not
        // told about it.
        val oldItems = items
        val copies = ArrayList(list)
        for (item in copies) {
            item.refresh()
        }
        setItems(copies)
        if (sourceType == 0) {
            for (listener in listenerHub.listeners) {
                if (listener.accepts(id)) {
                    listener.onItemsUpdated(id, oldItems, copies)
                }
            }
        }
        val added = ArrayList<FeedItem>()
        for (item in copies) {
            if (!oldItems.contains(item)) {
                added.add(item)
            }
        }
        updateChildren(added)
        saveFeed()
    }

    override fun iterator(): Iterator<FeedItem> {
        return items.iterator()
    }

    open fun shouldSave(): Boolean = true

    override fun addItems(list: List<FeedItem>) {
        val oldItems = items
        val added = ArrayList<FeedItem>()
        for (item in list) {
            if (!oldItems.contains(item)) {
                added.add(item)
            }
        }
        // With nothing new, there is no refresh, notification or save.
        if (added.isEmpty()) {
            return
        }
        for (item in added) {
            item.refresh()
        }
        // New items go at the end in the given order; only oldItems is checked, so an item
        // repeated within list is appended each time.
        setItems(oldItems + added)
        for (item in added) {
            for (listener in listenerHub.listeners) {
                if (listener.accepts(id)) {
                    listener.onItemAdded(id, item)
                }
            }
        }
        updateChildren(added)
        saveFeed()
    }

    /**
     * Still refreshes the removed items and saves, but skips the onItemRemoved calls.
     */
    open fun removeItemsSilently(list: List<FeedItem>) {
        removeItemsInternal(list, false)
    }

    override fun toString(): String {
        return "${getTypeName()}: $items"
    }

    fun indexOfItem(item: FeedItem?): Int {
        return items.indexOf(item)
    }

    override fun equals(other: Any?): Boolean {
        return other is FeedData && other.id == id
    }

    private fun removeItemsInternal(list: List<FeedItem>, notify: Boolean) {
        val oldItems = items
        // An empty feed returns before any save.
        if (oldItems.isEmpty()) {
            return
        }
        val removed = ArrayList<FeedItem>()
        for (item in list) {
            if (oldItems.contains(item)) {
                removed.add(item)
            }
        }
        if (removed.isEmpty()) {
            return
        }
        for (item in removed) {
            item.refresh()
        }
        val remaining = ArrayList<FeedItem>()
        for (item in oldItems) {
            // Every equal occurrence is dropped. Example: old [A, B, C] and list [B, D] give
            // removed [B] and remaining [A, C].
            if (!removed.contains(item)) {
                remaining.add(item)
            }
        }
        setItems(remaining)
        if (notify) {
            for (item in removed) {
                for (listener in listenerHub.listeners) {
                    if (listener.accepts(id)) {
                        listener.onItemRemoved(id, item)
                    }
                }
            }
        }
        saveFeed()
    }
}
