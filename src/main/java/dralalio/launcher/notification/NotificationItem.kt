/*
 * Captures a StatusBarNotification in the fields the launcher's chip rows need. from reads the
 * title and text from the extras and takes the sender from the messaging style or else the title.
 * It converts each action through NotificationAction.fromAction, dropping those that give null.
 * chipTexts then turns the kept actions into the labels of the row's chips.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.Person

/**
 * One posted notification: who it is from (content), its text and its actions.
 */
class NotificationItem(
        val key: String,
        val id: Long,
        val packageName: String,
        val title: CharSequence?,
        val text: CharSequence?,
        val content: Person?,
        val actions: List<NotificationAction>,
        val contentIntent: PendingIntent?
) {

    /**
     * The chips' texts: an action's reply choices where it offers some, else its title.
     */
    val chipTexts: List<CharSequence>
        get() = actions.flatMap { action ->
            action.remoteAction?.remoteInputs.orEmpty().flatMap { it.choices.orEmpty().toList() }
                    .ifEmpty { listOfNotNull(action.title) }
        }

    companion object {
        fun from(sbn: StatusBarNotification): NotificationItem {
            // Everything is read once at construction, so a later change to the notification needs
            // a new item.
            val notification = sbn.notification
            val extras = notification.extras
            val title = extras.getCharSequence(Notification.EXTRA_TITLE)
            // A conversation's sender is the person of its last message; otherwise the title names it.
            val sender = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification)
                    ?.messages?.lastOrNull()?.person
            // With neither a messaging sender nor a title, content stays null.
            val content = sender ?: title?.let { Person.Builder().setName(it).build() }
            // The id comes from the key's hash, so a repost with the same key always gets the same
            // id; a missing actions array becomes an empty list.
            return NotificationItem(
                    sbn.key,
                    sbn.key.hashCode().toLong(),
                    sbn.packageName,
                    title,
                    extras.getCharSequence(Notification.EXTRA_TEXT),
                    content,
                    notification.actions.orEmpty().mapNotNull { NotificationAction.fromAction(it) },
                    notification.contentIntent)
        }
    }
}
