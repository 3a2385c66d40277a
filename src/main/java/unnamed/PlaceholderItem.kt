package unnamed

/**
 * Open subclass of BaseItem that declares no members of its own.
 */
internal open class PlaceholderItem : BaseItem() {
}
