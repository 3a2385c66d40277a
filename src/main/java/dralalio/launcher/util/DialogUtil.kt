/*
 * Builds and shows the launcher's MaterialDialog prompts: favorites hints, debug dumps, analytics
 * consent, feedback, a changelog notice, a wallpaper picker and app info. Each method creates a
 * fresh dialog on the given activity, sets its title, message and buttons, then calls show().
 * Button click lambdas reach back into LauncherContext (the current screen tile, preferences,
 * screen state, appComponent) or into MailUtil. The two debug dumps build their text inside a
 * coroutine started on launcherContext. The heavy work is moved to a background dispatcher with
 * withContext, and the dialog is shown only after that block returns. The object itself holds no
 * state.
 */
package dralalio.launcher.util

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AnalyticsSettings
import com.afollestad.materialdialogs.MaterialDialog
import unnamed.FavoritesTile
import unnamed.PickRequest

object DialogUtil {

    fun showNoFavoritesDialog(launcherContext: LauncherContext, activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.dialog_no_favorites_title)
            message(R.string.add_to_favorites_explanation)
            positiveButton(R.string.dialog_no_favorites_positive)
            // The safe cast means the refresh only happens when the current tile is a
            // FavoritesTile; on any other tile the button just dismisses. The positive button has
            // no click handler, so it only closes the dialog.
            negativeButton(R.string.dialog_no_favorites_negative, click = {
                (launcherContext.screen.tile as? FavoritesTile)?.refresh()
            })
            show()
        }
    }

    fun showTooManyFavoritesDialog(launcherContext: LauncherContext, activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.dialog_too_many_favorites_title)
            // Both the quantity and the format argument are 8. The plural form is picked for the
            // count 8, and 8 is also substituted into the text.
            val recommendation: String = activity.resources.getQuantityString(R.plurals.add_favorites_recommendation_count,
                    8, 8)
            message(text = recommendation)
            positiveButton(R.string.dialog_too_many_favorites_positive)
            negativeButton(R.string.dialog_too_many_favorites_negative, click = {
                (launcherContext.screen.tile as? FavoritesTile)?.refresh()
            })
            show()
        }
    }

    fun showOrderIdDialog(launcherContext: LauncherContext, activity: Activity) {
        // The coroutine lets the order ids be read off the calling thread; the dialog is built
        // once withContext returns.
        launcherContext.launch {
            val title = activity.getString(R.string.dialog_debug_order_id)
            // Ids are joined one per line, so an empty id list gives an empty message.
            val purchasedIds = withContext(Dispatchers.IO) { launcherContext.orderInfo.orderIds.ids.joinToString("\n") }
            with(MaterialDialog(activity)) {
                title(text = title)
                message(text = purchasedIds)
                // The share call receives the dialog title first and the joined ids second.
                positiveButton(R.string.dialog_debug_button_share, click = {
                    MailUtil.share(context, title, purchasedIds)
                })
                negativeButton(android.R.string.cancel)
                show()
            }
        }
    }

    /**
     * analyticsEnabled only chooses the button labels. The positive button always enables
     * analytics and the negative always disables it, whatever the current state.
     */
    fun showAnalyticsDialog(analyticsSettings: AnalyticsSettings, activity: Activity, analyticsEnabled: Boolean) {
        with(MaterialDialog(activity)) {
            title(R.string.pref_analytics)
            // The message is the concatenation format string with the beta info and the main text
            // inserted as its two arguments.
            message(text = activity.getString(R.string.dialog_analytics_concatenation,
                    activity.getString(R.string.dialog_analytics_beta_info), activity.getString(R.string.dialog_analytics_text)
            ))
            positiveButton(if (analyticsEnabled) R.string.dialog_analytics_enabled_positive else R.string.dialog_analytics_disabled_positive, click = {
                analyticsSettings.setEnabled(true)
            })
            negativeButton(if (analyticsEnabled) R.string.dialog_analytics_enabled_negative else R.string.dialog_analytics_disabled_negative, click = {
                analyticsSettings.setEnabled(false)
            })
            show()
        }
    }

    fun showUsageDump(launcherContext: LauncherContext, activity: Activity) {
        launcherContext.launch {
            // Filtering, sorting and joining run on Dispatchers.Default, and usageDump receives
            // the finished string.
            val usageDump = withContext(Dispatchers.Default) {
                val allItems = launcherContext.model.items
                // Items with usageCount 0 are dropped and the rest are ordered highest count
                // first. For example, counts 5, 0 and 2 with threshold 3 give items [5, 2], often
                // 1, occasionally 1 and rarely 1.
                val items = allItems.filter { it.usageCount != 0 }.sortedByDescending { it.usageCount }
                val usageThreshold = launcherContext.model.usageThreshold
                // The comparison is strict, so a count equal to the threshold is counted as
                // occasional, not often.
                val oftenUsed = items.filter { it.usageCount > usageThreshold }
                items.joinToString(separator = "\n",
                        prefix = "Number of ... used apps: \n" + "often: ${oftenUsed.size} \n" +
                                "occasionally: ${items.size - oftenUsed.size}\n" + "rarely: ${allItems.size - items.size}\n\n" +
                                "At least occasionally used (usage > $usageThreshold means often used):\n",
                        transform = { ("${it.name} (${it.usageCount})") }
                )
            }
            val dialogTitle = activity.getString(R.string.dialog_debug_dump_usage)
            with(MaterialDialog(activity)) {
                title(text = dialogTitle)
                message(text = usageDump)
                positiveButton(R.string.dialog_debug_button_share, click = {
                    MailUtil.share(activity, usageDump, dialogTitle, dialogTitle)
                })
                negativeButton(android.R.string.cancel)
                show()
            }
        }
    }

    fun showLongPressTutorial(activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.tutorial_dialog_long_press_title)
            message(R.string.tutorial_dialog_long_press_text)
            positiveButton(R.string.tutorial_dialog_long_press_positive)
            show()
        }
    }

    fun showMailDialog(launcherContext: LauncherContext, activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.pref_mail)
            message(R.string.dialog_mail_text)
            // The feedback mail is started first, then the "pref_feedback" command is handed to
            // appComponent.
            positiveButton(R.string.dialog_mail_positive, click = {
                MailUtil.sendFeedback(context)
                launcherContext.appComponent.handleCommand("pref_feedback")
            })
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    fun showWidgetsChangelog(launcherContext: LauncherContext, activity: HomeActivity) {
        with(MaterialDialog(activity)) {
            val explanation = activity.getString(R.string.changelog_widgets_text)
            val navigation: String = activity.getString(R.string.pref_title) + " > " +
                    activity.getString(R.string.pref_category_features) + " > " +
                    activity.getString(R.string.pref_favorites_widget)
            title(R.string.changelog_widgets_title)
            message(text = "$explanation\n\n$navigation")
            // Both buttons write the same preference value and dispatch the same event, so the
            // only difference between them is that this one also opens settings.
            positiveButton(R.string.changelog_button_open_settings, click = {
                activity.openSettings()
                launcherContext.preferences.edit().putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 138).apply()
                launcherContext.screenState.homeList.dispatchEvent(9)
            })
            negativeButton(android.R.string.cancel, click = {
                launcherContext.preferences.edit().putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 138).apply()
                launcherContext.screenState.homeList.dispatchEvent(9)
            })
            // With cancelable(false), back presses and outside taps cannot dismiss the dialog, so
            // closing it always goes through one of the two buttons and their preference write.
            cancelable(false)
            show()
        }
    }

    /** Picks an image and sets it as the wallpaper. */
    fun showImagePickDialog(activity: Activity) {
        with(MaterialDialog(activity)) {
            title(R.string.dialog_image_pick_title)
            message(R.string.dialog_image_pick_text)
            // The picker is asked for any openable image via ACTION_GET_CONTENT. When a uri comes
            // back, its stream is passed to WallpaperManager.setStream and closed by use. If
            // openInputStream returns null, nothing is set.
            positiveButton(R.string.dialog_image_pick_positive, click = {
                val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                LauncherApplication.get(activity).pickerManager.start(activity, PickRequest(pick) { uri ->
                    activity.contentResolver.openInputStream(uri)?.use { WallpaperManager.getInstance(activity).setStream(it) }
                })
            })
            negativeButton(android.R.string.cancel)
            show()
        }
    }

    fun showInfoDialog(launcherContext: LauncherContext, activity: Activity) {
        with(MaterialDialog(activity)) {
            val info = launcherContext.appInfo
            title(R.string.app_name)
            // versionName and versionCode from appInfo are formatted into the info text as its two
            // arguments.
            message(text = activity.getString(R.string.dialog_info_text, info.versionName, info.versionCode))
            positiveButton(android.R.string.ok)
            show()
        }
    }
}
