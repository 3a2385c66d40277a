/*
 * Collects notification items under one title: the constructor's entry becomes the first action
 * and supplies the Person content, addAction appends more, and createIcon builds a drawable from
 * that Person.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.sesame.TextIconDrawable
import unnamed.TextHelper

class NotificationInfo(
        private val title: CharSequence,
        entry: NotificationItem
) {

    val content: Person? = entry.content

    /**
     * Six is only the starting capacity; the list grows past it.
     */
    val actions: MutableList<NotificationItem> = ArrayList(6)

    override fun toString(): String {
        return "AAL53xy6dtM9dEEU(JgLz=$title, PgLkyBiv=$content, IAL53xy6duc=$actions)"
    }

    init {
        actions.add(entry)
    }

    fun addAction(entry: NotificationItem) {
        actions.add(entry)
    }

    /**
     * Tries the Person's icon first, then initials of a non-empty name drawn at size; returns null
     * without a Person or when both fail.
     */
    fun createIcon(context: Context, size: Int): Drawable? {
        content?.apply {
            icon?.apply {
                loadDrawable(context)?.let { return it }
            }

            // Without a usable icon, draw the initials of the text instead
            name?.takeIf { it.isNotEmpty() }?.let { title ->
                return TextIconDrawable(
                        context,
                        TextHelper.initials(title),
                        ContextCompat.getColor(context, R.color.on_background_dark),
                        size)
            }
        }

        return null
    }

    companion object
}
