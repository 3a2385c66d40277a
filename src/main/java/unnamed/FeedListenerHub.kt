/*
 * Registry of feed listeners backed by a copy-on-write list, so a notification loop iterates over
 * a snapshot.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners of every feed of one manager. A listener may register or leave while the feeds
 * notify; a new listener replaces an equal one.
 */
class FeedListenerHub {
    val listeners: MutableList<FeedListener> = CopyOnWriteArrayList()

    fun add(listener: FeedListener) {
        // Removing first keeps a single entry per equal listener and moves it to the end of the
        // notification order.
        listeners.remove(listener)
        listeners.add(listener)
    }

    fun remove(listener: FeedListener) {
        listeners.remove(listener)
    }
}
