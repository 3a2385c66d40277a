/*
 * Exposes the feed item that a row stands for.
 */
package unnamed

/**
 * A row that stands for a feed item: a click opens it, a selection publishes it.
 */
interface WrapperItem {
    val item: FeedItem
}
