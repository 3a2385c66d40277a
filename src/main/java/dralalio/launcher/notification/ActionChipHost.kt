/*
 * Declares how a notification row's chip strip is bound, tapped and checked for staleness, and
 * names the listener that receives chip clicks. The ChipHolder.listener extension sends every
 * bound row's clicks to the launcher's notification model. It requires the holder's item to be
 * set.
 */
package dralalio.launcher.notification

import unnamed.TileAdapter.ChipHolder

/**
 * Presents a notification row's action chips: binds them into the row's holder and reports their
 * clicks to the holder's listener.
 */
interface ActionChipHost {
    /** The entry whose actions the chips show. */
    val entry: NotificationItem?

    /** The holder the chips were last bound in. */
    val viewHolder: ChipHolder

    /** Forgets the chips bound so far; the next bind shows them afresh. */
    fun reset()

    /** Binds the chips for the row's item into the holder. */
    fun handleActionFor(itemId: Long, holder: ChipHolder)

    /** Runs the entry's own action: the row was tapped. */
    fun handleAction(holder: ChipHolder)

    /** Whether the bound chips still show the current entry; with force set, never. */
    fun checkAllowed(force: Boolean): Boolean

    /**
     * Whether any notification this host covers carries the given id.
     */
    fun hasId(id: Long): Boolean

    /**
     * Receives the entry and the exact text of the chip that was tapped.
     */
    interface ChipListener {
        fun onChipClicked(entry: NotificationItem, text: CharSequence)
    }
}

/** The chips of a bound notification row report to the launcher's notification model. */
val ChipHolder.listener: ActionChipHost.ChipListener
    get() = item!!.launcherContext.notifications
