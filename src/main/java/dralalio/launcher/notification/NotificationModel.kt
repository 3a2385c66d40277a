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
import unnamed.ExpandableItem
import unnamed.FeedItem
import unnamed.FeedItemTile
import unnamed.TileAdapter.ChipHolder
import unnamed.TileItem
import unnamed.WrappableItem

/**
 * The launcher's side of the notification listener: keeps the posted notifications per app, shows
 * each app's notifications as a row of action chips under the app in the home list, and keeps the
 * active media sessions.
 */
class NotificationModel(private val launcher: LauncherContext) : NotificationListener.NotificationCallback,
        ActionChipHost.ChipListener {

    /** One app's notifications, best ranked first, and the chips of its row. */
    inner class AppNotifications(val packageName: String) : ActionChipHost {
        val entries = ArrayList<NotificationItem>()

        private var shown: NotificationItem? = null

        override val entry: NotificationItem?
            get() = entries.firstOrNull()

        override lateinit var viewHolder: ChipHolder

        override fun reset() {
            shown = null
        }

        override fun handleActionFor(itemId: Long, holder: ChipHolder) {
            viewHolder = holder
            val group = holder.chipGroup
            group.removeAllViews()
            val entry = entry ?: return
            shown = entry
            // The first chip is the notification itself, with the picture or initials of whom it is from.
            (entry.text ?: entry.title)?.let { summary ->
                val chip = addChip(group, summary)
                chip.chipIcon = NotificationInfo(entry.title ?: packageName, entry).createIcon(group.context, chip.chipIconSize.toInt())
            }
            for (text in entry.chipTexts) addChip(group, text)
        }

        private fun addChip(group: ChipGroup, text: CharSequence): Chip {
            val chip = Chip(group.context)
            chip.text = text
            chip.setOnClickListener(ChipClickListener(chip, this, text, chip.textSize, group, chip.textColors))
            group.addView(chip)
            return chip
        }

        override fun handleAction(holder: ChipHolder) {
            send(entry?.contentIntent, null)
        }

        override fun checkAllowed(force: Boolean): Boolean = !force && shown != null && shown === entry

        override fun hasId(id: Long): Boolean = entries.any { it.id == id }
    }

    private val apps = LinkedHashMap<String, AppNotifications>()

    // The rows each app's notifications added to the home list.
    private val rows = HashMap<String, List<TileItem>>()

    var sessions: List<MediaController> = emptyList()
        private set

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
        launcher.preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
        for (app in apps.values) {
            if (enabled) showRow(app, app.entries.first().id) else hideRow(app.packageName)
        }
    }

    override fun onAttached() {
        if (NotificationListener.isConnected) onConnected()
    }

    /** Starts over from the notifications the system shows now. */
    override fun onConnected() {
        val listener = NotificationListener.activeInstance ?: return
        val active = try {
            listener.activeNotifications.orEmpty()
        } catch (e: SecurityException) {
            emptyArray<StatusBarNotification>()
        }
        for (item in notifications) remove(item.key)
        for (sbn in active) post(sbn)
        applyRanking(listener.currentRanking)
    }

    override fun onSessionsChanged(controllers: List<MediaController>) {
        sessions = controllers
    }

    override fun onRankingUpdated(rankingMap: RankingMap?) {
        applyRanking(rankingMap)
    }

    override fun onNotificationEvent(notification: StatusBarNotification, posted: Boolean, rankingMap: RankingMap?) {
        if (posted) post(notification) else remove(notification.key)
        applyRanking(rankingMap)
    }

    /**
     * Sends the action the chip stands for: the one offering the text as a reply choice, else the
     * one titled so, else the notification's own intent. An action that takes a reply gets the
     * chip's text as the reply.
     */
    override fun onChipClicked(entry: NotificationItem, text: CharSequence) {
        val reply = text.toString()
        val action = entry.actions.firstOrNull { action ->
            action.remoteAction?.remoteInputs.orEmpty().any { input -> input.choices.orEmpty().any { it.toString() == reply } }
        } ?: entry.actions.firstOrNull { it.title?.toString() == reply } ?: run {
            send(entry.contentIntent, null)
            return
        }
        val inputs = action.remoteAction?.remoteInputs.orEmpty()
        val fillIn = Intent()
        if (inputs.isNotEmpty()) {
            val results = Bundle()
            for (input in inputs) results.putCharSequence(input.resultKey, text)
            RemoteInput.addResultsToIntent(inputs, fillIn, results)
        }
        send(action.pendingIntent, fillIn)
    }

    private fun send(intent: PendingIntent?, fillIn: Intent?) {
        try {
            intent?.send(launcher.appContext, 0, fillIn)
        } catch (e: PendingIntent.CanceledException) {
        }
    }

    // A repost replaces the entry with the same key.
    private fun post(sbn: StatusBarNotification) {
        val item = NotificationItem.from(sbn)
        val app = apps.getOrPut(item.packageName) { AppNotifications(item.packageName) }
        app.entries.removeAll { it.key == item.key }
        app.entries.add(0, item)
        showRow(app, item.id)
    }

    private fun remove(key: String) {
        val app = apps.values.firstOrNull { app -> app.entries.any { it.key == key } } ?: return
        val item = app.entries.first { it.key == key }
        // Marked while the row still has the id; the row shows what is left when it rebinds.
        launcher.listController.clearNotification(item.id)
        app.entries.remove(item)
        if (app.entries.isEmpty()) {
            apps.remove(app.packageName)
            hideRow(app.packageName)
        }
    }

    // Orders each app's entries by rank and drops those the ranking no longer holds.
    private fun applyRanking(rankingMap: RankingMap?) {
        rankingMap ?: return
        val ranking = Ranking()
        val ranks = HashMap<String, Int>()
        for (item in notifications) {
            if (rankingMap.getRanking(item.key, ranking)) ranks[item.key] = ranking.rank else remove(item.key)
        }
        for (app in apps.values) {
            val first = app.entry
            app.entries.sortBy { ranks[it.key] }
            if (app.entry !== first) launcher.listController.clearNotification(app.entries.first().id)
        }
    }

    /**
     * Puts the app's chip row under the app's row in the home list, or adds both at the end when
     * the list does not show the app; a row still shown is only refreshed.
     */
    private fun showRow(app: AppNotifications, id: Long) {
        val controller = launcher.listController
        val itemList = controller.getItemList()
        if (rows[app.packageName]?.let { itemList.items.containsAll(it) } == true) {
            controller.clearNotification(id)
            return
        }
        if (!isEnabled) return
        val position = itemList.items.indexOfFirst {
            it is WrappableItem && it !is ExpandableItem && it.wrapped.packageName == app.packageName
        }
        if (position != -1) {
            val row = ExpandableNotificationView(launcher, itemList.items[position] as WrappableItem, app)
            rows[app.packageName] = listOf(row)
            itemList.items.add(position + 1, row)
            itemList.insertRange(position + 1, 1)
        } else {
            val tile = FeedItemTile(launcher, feedItem(app.packageName))
            val row = ExpandableNotificationView(launcher, tile, app)
            rows[app.packageName] = listOf(tile, row)
            controller.appendItems(listOf(tile, row))
        }
    }

    private fun hideRow(packageName: String) {
        val controller = launcher.listController
        for (tile in rows.remove(packageName).orEmpty()) {
            val position = controller.getItemList().items.indexOf(tile)
            if (position != -1) controller.removeItem(position)
        }
    }

    // The installed app, or an entry named after the package's label for an app without a launcher entry.
    private fun feedItem(packageName: String): FeedItem {
        launcher.model.items.firstOrNull { it.packageName == packageName }?.let { return it }
        val pm = launcher.appContext.packageManager
        val label = try {
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
        return FeedItem(packageName, "", label)
    }

    companion object {
        const val KEY_ENABLED = "dralalio.launcher.key.NOTIFICATIONS_ENABLED"
    }
}
