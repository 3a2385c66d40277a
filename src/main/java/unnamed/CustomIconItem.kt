/*
 * Shows one custom icon entry as a text-and-icon tile whose item id is the entry's resource id. A
 * click sets the loaded drawable on the target.
 */
package unnamed

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.CustomIcon

/**
 * A row of the custom icon screen: one icon and its name. A click applies the icon.
 */
class CustomIconItem(launcherContext: LauncherContext, private val target: IconTarget, private val entry: CustomIcon.Entry) :
    TileItem(launcherContext, TileAdapter.TYPE_TEXT_ICON, entry.resId.toLong()) {

    override val label: CharSequence?
        get() = entry.name

    override fun bind(data: TileAdapter.TileHolder) {
        super.bind(data)
        (data as? TileAdapter.TextIconHolder)?.show(entry.name, entry.loadDrawable(target))
    }

    override fun onClick(holder: TileAdapter.TileHolder, view: View) {
        entry.loadDrawable(target)?.let { target.setIcon(it) }
    }
}
