package unnamed

/**
 * Base of ListUtils; adds no members.
 */
internal open class ListUtilsBase
