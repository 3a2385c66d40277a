/*
 * Renders one suggestion card as a text row whose label comes from a string array indexed by the
 * card id. Clicks open a dialog, record a tutorial preference, or ask the manager to recheck the
 * card. The row id adds the card id to ID_BASE, while equality and hashing use the card id alone,
 * so a fresh instance matches one that is already listed.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.HomeSuggestionManager

/**
 * A suggestion card of the home list. Its id says which card it is, and cards with the same id
 * are equal.
 */
class SuggestionItem internal constructor(
        launcherContext: LauncherContext,
        private val manager: HomeSuggestionManager,
        val id: Int
) : TileItem(launcherContext, TileAdapter.TYPE_TEXT_ICON, ID_BASE + id), HomeHSI {

    var isVisible = false

    override val type: Int
        get() = id

    /**
     * Read from resources on each access, so the id must index into the suggestion array.
     */
    override val label: CharSequence?
        get() = launcher.context.resources.getStringArray(R.array.suggestion_cards)[id]

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        (data as? TileAdapter.TextIconHolder)?.show(label, null)
    }

    /**
     * The widgets card opens the widgets changelog, whose buttons check the card again. A tutorial
     * card is marked seen. Any other card has its condition checked again, so it goes once that no
     * longer holds.
     */
    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        val activity = launcher.touchController.activity
        // Outside a HomeActivity, the widgets card takes the general path below instead of opening
        // the dialog.
        if (id == 9 && activity is HomeActivity) {
            DialogUtil.showWidgetsChangelog(launcher, activity)
            return
        }
        // For the two tutorial ids, the preference is set to false before the manager rechecks the
        // card.
        TUTORIAL_KEYS[id]?.let { launcher.prefs.edit().putBoolean(it, false).apply() }
        manager.updateItem(this)
    }

    /**
     * Only the id counts, so the home list's tiles.contains and tiles.remove find a card by its id
     * even across different instances.
     */
    override fun equals(other: Any?): Boolean = other is SuggestionItem && other.id == id

    override fun hashCode(): Int = id

    companion object {
        // Above every app row id, which are Int hash codes.
        private const val ID_BASE = 1L shl 32

        private val TUTORIAL_KEYS = mapOf(
                4 to "dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL",
                13 to "dralalio.launcher.key.SHOW_MEDIA_TUTORIAL")
    }
}
