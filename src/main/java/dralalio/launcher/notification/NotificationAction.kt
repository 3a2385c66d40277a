/*
 * Turns a platform notification action or a compat remote action into one value of title, icon
 * drawable and pending intent, made only through the companion factories.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.RemoteActionCompat

class NotificationAction private constructor(
        val remoteAction: Notification.Action?,
        val title: CharSequence?,
        val icon: Drawable?,
        val pendingIntent: PendingIntent?
) {

    companion object {

        /**
         * Gives null for an untitled action and loads no icon, so icon stays null.
         */
        fun fromAction(action: Notification.Action): NotificationAction? {
            val title = action.title
            return if (title != null) {
                NotificationAction(action, title, null, action.actionIntent)
            } else {
                null
            }
        }

        /**
         * Keeps even a null title and loads the icon with the given context.
         */
        fun fromActionWithContext(action: Notification.Action, context: Context?): NotificationAction {
            return NotificationAction(
                    action,
                    action.title,
                    action.getIcon()?.loadDrawable(context),
                    action.actionIntent
            )
        }

        fun fromRemoteAction(action: RemoteActionCompat, context: Context): NotificationAction {
            // A NullPointerException while loading the icon yields a null icon; remoteAction is
            // null on this path.
            val icon = try {
                action.icon.loadDrawable(context)
            } catch (ignored: NullPointerException) {
                null
            }
            return NotificationAction(null, action.title, icon, action.actionIntent)
        }
    }
}
