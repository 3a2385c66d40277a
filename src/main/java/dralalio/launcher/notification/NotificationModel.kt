/*
 * Mirrors the notification listener's state inside the launcher and splices it into the home list.
 * Listener callbacks feed post, remove and applyRanking, which keep one AppNotifications per
 * package, newest or best ranked first. addRows places each app's chip row under its tile, turns
 * tiles of apps with a media session into a music note and records the rows it built. A later post
 * can then rebind just that row rather than rebuild the list. Chip taps come back through
 * onChipClicked, which resolves the tapped text to an action and sends its PendingIntent.
 */
package dralalio.launcher.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.session.MediaController
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.core.LauncherContext
import unnamed.FeedItem
import unnamed.FeedItemTile
import unnamed.MusicNoteViewHolder
import unnamed.TileAdapter
import unnamed.TileAdapter.ChipHolder
import unnamed.TileItem

/**
 * The launcher's side of the notification listener: keeps the posted notifications per app, shows
 * each app's notifications as a row of action chips under the app in the home list, and keeps the
 * active media sessions, whose apps show as a music note there.
 */
class NotificationModel(private val launcher: LauncherContext) : NotificationListener.NotificationCallback,
        ActionChipHost.ChipListener {

    /** One app's notifications, best ranked first, and the chips of its row. */
    inner class AppNotifications(val packageName: String) : ActionChipHost {
        /**
         * The entry to show is kept at index 0: post inserts at the front and applyRanking
         * re-sorts by rank.
         */
        val entries = ArrayList<NotificationItem>()

        /**
         * The entry the chips were last bound for, compared by identity in checkAllowed.
         */
        private var shown: NotificationItem? = null

        override val entry: NotificationItem?
            get() = entries.firstOrNull()

        /**
         * Set on every bind; as a lateinit, reading it before the first handleActionFor throws.
         */
        override lateinit var viewHolder: ChipHolder

        override fun reset() {
            shown = null
        }

        override fun handleActionFor(itemId: Long, holder: ChipHolder) {
            // The group is cleared first, so binding twice never duplicates chips. With no entries
            // the group stays empty and shown keeps its old value.
            viewHolder = holder
            val group = holder.chipGroup
            group.removeAllViews()
            val entry = entry ?: return
            shown = entry
            // The first chip is the notification itself, with the picture or initials of whom it is from.
            (entry.text ?: entry.title)?.let { summary ->
                val chip = addChip(group, summary)
                // The icon is drawn at the chip's icon size in pixels, and NotificationInfo gets
                // the title, or the package name when there is none, as its label.
                chip.chipIcon = NotificationInfo(entry.title ?: packageName, entry).createIcon(group.context, chip.chipIconSize.toInt())
            }
            // One more chip per reply choice or action title, in action order.
            for (text in entry.chipTexts) addChip(group, text)
        }

        private fun addChip(group: ChipGroup, text: CharSequence): Chip {
            val chip = Chip(group.context)
            chip.text = text
            // The chip's text size and colours are captured when it is built and handed to its
            // listener together with the group.
            chip.setOnClickListener(ChipClickListener(chip, this, text, chip.textSize, group, chip.textColors))
            group.addView(chip)
            return chip
        }

        override fun handleAction(holder: ChipHolder) {
            // A tap on the row sends the top entry's content intent with no fill-in; with no
            // entries nothing is sent.
            send(entry?.contentIntent, null)
        }

        /**
         * True only while the first entry is the very object last bound. A repost creates a new
         * item, so the check fails even for the same key, and it fails after reset too.
         */
        override fun checkAllowed(force: Boolean): Boolean = !force && shown != null && shown === entry

        /**
         * Matches every entry, not only the one shown.
         */
        override fun hasId(id: Long): Boolean = entries.any { it.id == id }
    }

    /**
     * Insertion-ordered, so apps missing from the home list are appended in the order their first
     * notification arrived.
     */
    private val apps = LinkedHashMap<String, AppNotifications>()

    // The chip row of each app's notifications in the home list built last.
    private val rows = HashMap<String, TileItem>()

    /**
     * Replaced as a whole on each change; addRows compares only package names.
     */
    var sessions: List<MediaController> = emptyList()
        private set

    /**
     * A new flattened list on each read, so it can be iterated while entries are being removed.
     */
    val notifications: List<NotificationItem>
        get() = apps.values.flatMap { it.entries }

    /** The user's choice to show notifications on the home screen. */
    val isEnabled: Boolean
        get() = launcher.preferences.getBoolean(KEY_ENABLED, true)

    /** Do not disturb (API 23 on) holds notifications back. */
    val isSilent: Boolean
        get() = Build.VERSION.SDK_INT >= 23 &&
                (launcher.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .currentInterruptionFilter > NotificationManager.INTERRUPTION_FILTER_ALL

    /** The system lets the listener read notifications. */
    val hasAccess: Boolean
        get() = NotificationManagerCompat.getEnabledListenerPackages(launcher.appContext)
                .contains(launcher.appContext.packageName)

    /** No notifications arrive: no access, or the system has not connected the listener. */
    val isBlocked: Boolean
        get() = !hasAccess || !NotificationListener.isConnected

    fun setEnabled(enabled: Boolean) {
        // apply changes the in-memory value at once, so refreshHome already sees the new choice.
        launcher.preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
        refreshHome()
    }

    /**
     * The home rows with the notifications and media sessions put in: the row of an app with an
     * active media session is its music note, and the chip row of an app's notifications goes under
     * the app's row; apps that the rows do not show get both at the end.
     */
    fun addRows(items: List<TileItem>): List<TileItem> {
        // Cleared first, so rows only ever holds chip rows of the list being built now.
        rows.clear()
        val enabled = isEnabled
        // Packages that already have a tile; tiles of other kinds pass through untouched.
        val listed = items.mapNotNull { (it as? FeedItemTile)?.item?.packageName }
        // With notifications off no tiles are added. With a and b holding notifications and only a
        // listed, one tile for b is appended.
        val unlisted = if (enabled) apps.keys.filter { it !in listed }.map { FeedItemTile(launcher, feedItem(it)) } else emptyList()
        return (items + unlisted).flatMap { item ->
            val tile = item as? FeedItemTile ?: return@flatMap listOf(item)
            val packageName = tile.item.packageName
            // A media session swaps the app's tile for a music note, but the chip row below is
            // still built from the original tile.
            val row = if (sessions.any { it.packageName == packageName }) MusicNoteViewHolder(launcher, TileAdapter.TYPE_ICON, tile.item) else tile
            // An app without notifications keeps just its row, and so does every app while
            // notifications are off.
            val app = apps[packageName]?.takeIf { enabled } ?: return@flatMap listOf(row)
            listOf(row, ExpandableNotificationView(launcher, tile, app).also { rows[packageName] = it })
        }
    }

    override fun onAttached() {
        // Attaching after the listener has connected replays the connection, so the current
        // notifications load.
        if (NotificationListener.isConnected) onConnected()
    }

    /** Starts over from the notifications the system shows now. */
    override fun onConnected() {
        val listener = NotificationListener.activeInstance ?: return
        // A listener without access can throw SecurityException here, which counts as no
        // notifications.
        val active = try {
            listener.activeNotifications.orEmpty()
        } catch (e: SecurityException) {
            emptyArray<StatusBarNotification>()
        }
        // Clearing through remove also marks each id for its row and rebuilds home as apps empty.
        for (item in notifications) remove(item.key)
        for (sbn in active) post(sbn)
        // Orders the fresh entries and drops those the current ranking lacks.
        applyRanking(listener.currentRanking)
    }

    override fun onSessionsChanged(controllers: List<MediaController>) {
        sessions = controllers
        // Each change rebuilds the home list so tiles turn into, or back from, music notes.
        refreshHome()
    }

    override fun onRankingUpdated(rankingMap: RankingMap?) {
        applyRanking(rankingMap)
    }

    override fun onNotificationEvent(notification: StatusBarNotification, posted: Boolean, rankingMap: RankingMap?) {
        // The ranking that comes with the event is applied after the change, so a new entry moves
        // from the front to its rank.
        if (posted) post(notification) else remove(notification.key)
        applyRanking(rankingMap)
    }

    /**
     * Sends the action the chip stands for: the one offering the text as a reply choice, else the
     * one titled so that takes no typed reply, else the notification's own intent. A reply choice
     * is sent as the reply.
     */
    override fun onChipClicked(entry: NotificationItem, text: CharSequence) {
        val reply = text.toString()
        // Reply choices match by their string form. A chip "Yes" picks the first action offering
        // "Yes" as a choice, even when another action is titled "Yes".
        val action = entry.actions.firstOrNull { action ->
            action.remoteAction?.remoteInputs.orEmpty().any { input -> input.choices.orEmpty().any { it.toString() == reply } }
        } ?: entry.actions.firstOrNull { it.title?.toString() == reply && it.remoteAction?.remoteInputs.isNullOrEmpty() } ?: run {
            // With no match the chip acts like a tap on the row; the summary chip usually lands
            // here, since its text comes from the notification, not from an action.
            send(entry.contentIntent, null)
            return
        }
        val inputs = action.remoteAction?.remoteInputs.orEmpty()
        val fillIn = Intent()
        if (inputs.isNotEmpty()) {
            val results = Bundle()
            // Every input of the action gets the same chip text under its own result key.
            for (input in inputs) results.putCharSequence(input.resultKey, text)
            RemoteInput.addResultsToIntent(inputs, fillIn, results)
        }
        // The fill-in intent is sent even when it carries no results; it then adds nothing.
        send(action.pendingIntent, fillIn)
    }

    private fun send(intent: PendingIntent?, fillIn: Intent?) {
        // A PendingIntent that has been cancelled throws CanceledException, which is ignored.
        try {
            intent?.send(launcher.appContext, 0, fillIn)
        } catch (e: PendingIntent.CanceledException) {
        }
    }

    // A repost replaces the entry with the same key.
    private fun post(sbn: StatusBarNotification) {
        val item = NotificationItem.from(sbn)
        val app = apps.getOrPut(item.packageName) { AppNotifications(item.packageName) }
        // Removing by key first keeps one entry per key; the new item sits at the front until the
        // next ranking sorts it.
        app.entries.removeAll { it.key == item.key }
        app.entries.add(0, item)
        // Rebinds the app's row for the new id, or rebuilds the home list.
        showRow(app, item.id)
    }

    private fun remove(key: String) {
        // Searches every app, since only the key is known; an unknown key is ignored.
        val app = apps.values.firstOrNull { app -> app.entries.any { it.key == key } } ?: return
        val item = app.entries.first { it.key == key }
        // Marked while the row still has the id; the row shows what is left when it rebinds.
        launcher.listController.clearNotification(item.id)
        app.entries.remove(item)
        // With its last entry gone the app leaves apps, and the rebuild drops its chip row.
        if (app.entries.isEmpty()) {
            apps.remove(app.packageName)
            refreshHome()
        }
    }

    // Orders each app's entries by rank and drops those the ranking no longer holds.
    private fun applyRanking(rankingMap: RankingMap?) {
        rankingMap ?: return
        // One Ranking object is reused for every lookup; getRanking fills it in and reports
        // whether the key is known.
        val ranking = Ranking()
        val ranks = HashMap<String, Int>()
        // notifications is a copy, so removing inside the loop does not disturb it.
        for (item in notifications) {
            if (rankingMap.getRanking(item.key, ranking)) ranks[item.key] = ranking.rank else remove(item.key)
        }
        for (app in apps.values) {
            val first = app.entry
            // sortBy is stable and puts keys without a rank first; after the loop above every
            // remaining key has one.
            app.entries.sortBy { ranks[it.key] }
            // When the top entry changed, the new top's id is marked so the row shows it.
            if (app.entry !== first) launcher.listController.clearNotification(app.entries.first().id)
        }
    }

    // Rebinds the app's chip row where the home list shows it; otherwise builds the home list again.
    private fun showRow(app: AppNotifications, id: Long) {
        val controller = launcher.listController
        // rows holds only rows of the last built list, so a row missing from the current items, or
        // never built, causes a full rebuild.
        if (rows[app.packageName] in controller.getItemList().items) controller.clearNotification(id) else refreshHome()
    }

    private fun refreshHome() = launcher.listController.primaryController.update()

    // The installed app, or an entry named after the package's label for an app without a launcher entry.
    private fun feedItem(packageName: String): FeedItem {
        // An app already in the launcher's model is reused as it is.
        launcher.model.items.firstOrNull { it.packageName == packageName }?.let { return it }
        val pm = launcher.appContext.packageManager
        val label = try {
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that is no longer installed falls back to its bare name as label.
            packageName
        }
        return FeedItem(packageName, "", label)
    }

    companion object {
        const val KEY_ENABLED = "dralalio.launcher.key.NOTIFICATIONS_ENABLED"
    }
}
