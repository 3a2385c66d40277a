package unnamed

/**
 * Base of ListBase; adds no members.
 */
internal open class ListSupport
