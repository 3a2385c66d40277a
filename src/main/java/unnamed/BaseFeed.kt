/*
 * Holds a feed's identity and file. listenerHub is read from the manager on every access, so all
 * feeds of one manager share its hub.
 */
package unnamed

import dralalio.launcher.core.FeedFile

/**
 * A feed of one id and source type, kept by its manager, whose listeners live in the manager's hub.
 */
internal abstract class BaseFeed(
    val manager: FeedManager,
    val file: FeedFile,
    val id: Int,
    val sourceType: Int
) {
    val listenerHub: FeedListenerHub
        get() = manager.listenerHub
}
