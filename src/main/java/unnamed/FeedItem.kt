/*
 * Model of one launchable activity, identified by its package/class component string, which drives
 * equality, hashing and the numeric id. It loads the system icon lazily and caches it, while a
 * custom icon chosen by the user takes priority. Opening it sends a launcher intent and records
 * the use through the model only when the start succeeds.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.BaseItem
import dralalio.launcher.util.ItemKey

/**
 * An installed app entry. Its click starts the app and counts a use.
 */
class FeedItem(val packageName: String, val className: String, val name: CharSequence) {

    val component: String
        get() = "$packageName/$className"

    /**
     * Widened from the component string's 32-bit hash, so equal components always share an id.
     */
    val id: Long
        get() = component.hashCode().toLong()

    /** The scrollbar section of the entry: the first letter of its name, or "#". */
    val itemKey: ItemKey
        get() = BaseItem(name.firstOrNull()?.takeIf { it.isLetter() }?.uppercaseChar()?.toString() ?: "#")

    /**
     * Loaded from the usage table and incremented by FeedManager.countUse.
     */
    @Volatile
    var usageCount = 0

    /** Set when the user picked a custom icon. */
    var customIcon: Drawable? = null

    /**
     * Cache of the system icon only; customIcon, when set, is returned first and is never stored
     * here.
     */
    private var icon: Drawable? = null

    fun getIcon(context: Context): Drawable? {
        customIcon?.let { return it }
        // On a cache miss, the activity icon is fetched; any failure, such as an uninstalled
        // package, falls back to the default activity icon, and either result stays cached until
        // refresh.
        return icon ?: try {
            context.packageManager.getActivityIcon(ComponentName(packageName, className))
        } catch (e: Exception) {
            context.packageManager.defaultActivityIcon
        }.also { icon = it }
    }

    /** Drops the loaded icon, so it is loaded again on the next bind. */
    fun refresh() {
        icon = null
    }

    fun onClick(launcher: LauncherContext, view: View?, source: WrapperItem, extra: Any?) {
        // source and extra go unused; the view's context, when present, is the one that starts the
        // activity.
        open(launcher, view?.context)
    }

    /** Starts the app and counts the use. */
    fun open(launcher: LauncherContext, context: Context? = null) {
        // NEW_TASK lets a non-activity context, such as the launcher's own, start the app.
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(packageName, className)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failed start is logged and returns early, so a use is counted only for launches that
        // started.
        try {
            (context ?: launcher.context).startActivity(intent)
        } catch (e: Exception) {
            Logger.error(e)
            return
        }
        launcher.model.countUse(this)
    }

    /**
     * Name and icons are ignored: two entries with the same package and class are equal.
     */
    override fun equals(other: Any?): Boolean = other is FeedItem && other.component == component

    override fun hashCode(): Int = component.hashCode()

    override fun toString(): String = "$name ($component)"

    companion object {
        /** The entry of rows that stand for no app. */
        val NONE = FeedItem("", "", "")
    }
}
