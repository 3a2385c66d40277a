/*
 * Tile holder that keeps the ImageView passed in and exposes it through iconView.
 */
package unnamed

import android.view.View
import android.widget.ImageView

/**
 * A holder with an icon.
 */
open class IconTileHolder(itemView: View, private val icon: ImageView) : TileAdapter.TileHolder(itemView) {
    fun iconView(): ImageView = icon
}
