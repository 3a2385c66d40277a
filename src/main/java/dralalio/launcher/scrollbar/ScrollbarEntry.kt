package dralalio.launcher.scrollbar

import dralalio.launcher.util.ItemKey

/**
 * A row's section in the alphabet scrollbar.
 */
class ScrollbarEntry(val section: ItemKey)
