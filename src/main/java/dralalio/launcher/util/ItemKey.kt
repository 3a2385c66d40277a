package dralalio.launcher.util

/**
 * The key of a feed item's scrollbar section; keys are compared by equality.
 */
interface ItemKey
