package dralalio.launcher.scrollbar

/**
 * The alphabet scrollbar beside the list.
 */
object Scrollbar {

    /** Follows the list's scrolling under the scrollbar. */
    interface ScrollListener
}
