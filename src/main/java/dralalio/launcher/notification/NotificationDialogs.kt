/*
 * Builds the launcher's notification dialogs on MaterialDialog. showStatus reports access,
 * listener connection and how many notifications are held. showSettings toggles the home-screen
 * preference, but turns to requestAccess while listener access is not granted. showAll lists what
 * the model holds. Every route to the system's listener settings goes through openAccessSettings,
 * which ignores a device that has no such screen.
 */
package dralalio.launcher.notification

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Holds no state, so each call builds and shows a fresh dialog on the given activity.
 */
object NotificationDialogs {

    /** Whether the launcher may read notifications and is connected, and how many it holds. */
    fun showStatus(launcherContext: LauncherContext, activity: Activity) {
        val notifications = launcherContext.notifications
        // The connection phrase and the notification count are passed as format arguments of the
        // access string.
        val status = activity.getString(
                if (notifications.hasAccess) R.string.dialog_notifications_access_granted else R.string.dialog_notifications_access_not_granted,
                activity.getString(if (NotificationListener.isConnected) R.string.dialog_notifications_connected else R.string.dialog_notifications_not_connected),
                notifications.notifications.size)
        with(MaterialDialog(activity)) {
            title(R.string.dialog_notifications_status_title)
            message(text = status)
            positiveButton(android.R.string.ok)
            // Without access, the way to grant it is offered here too.
            if (!notifications.hasAccess) {
                // This button opens the same settings screen as requestAccess.
                negativeButton(R.string.dialog_notifications_open_settings, click = {
                    openAccessSettings(activity)
                })
            }
            show()
        }
    }

    fun requestAccess(notifications: NotificationModel, launcherContext: LauncherContext, activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.dialog_notifications_access_title)
            message(R.string.dialog_notifications_access_text)
            positiveButton(R.string.dialog_notifications_open_settings, click = {
                openAccessSettings(activity)
            })
            // Cancel only dismisses; nothing is stored.
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    /** Turns the home screen's notifications on or off; without access, it asks for it first. */
    fun showSettings(notifications: NotificationModel, launcherContext: LauncherContext, activity: Activity) {
        // Without access there is nothing to toggle, so the access dialog is shown instead.
        if (!notifications.hasAccess) {
            requestAccess(notifications, launcherContext, activity)
            return
        }
        // Read once, so the button flips the value the dialog showed.
        val enabled = notifications.isEnabled
        with(MaterialDialog(activity)) {
            title(R.string.dialog_notifications_settings_title)
            message(if (enabled) R.string.dialog_notifications_settings_enabled else R.string.dialog_notifications_settings_disabled)
            // setEnabled stores the opposite value and rebuilds the home list.
            positiveButton(if (enabled) R.string.dialog_notifications_turn_off else R.string.dialog_notifications_turn_on, click = {
                notifications.setEnabled(!enabled)
            })
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    /** Lists every notification held, one "title: text" line each. */
    fun showAll(notifications: NotificationModel, launcherContext: LauncherContext, activity: Activity) {
        val items = notifications.notifications
        with(MaterialDialog(activity)) {
            title(R.string.dialog_notifications_all_title)
            if (items.isEmpty()) {
                message(R.string.dialog_notifications_none)
            } else {
                // A notification without a title is labelled by its package name, and a missing
                // text becomes empty.
                message(text = items.joinToString("\n") { "${it.title ?: it.packageName}: ${it.text ?: ""}" })
            }
            positiveButton(android.R.string.ok)
            show()
        }
    }

    private fun openAccessSettings(activity: Activity) {
        // A device without this settings screen throws ActivityNotFoundException, which is
        // ignored.
        try {
            activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
