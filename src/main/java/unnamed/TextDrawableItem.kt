package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.core.LauncherContext

/**
 * Tile item that shows a fixed text and drawable. Binding writes each value into the holder's
 * views only when it differs from what the view already shows. Two items match only if the base
 * check passes and both the text and the drawable are equal.
 */
abstract class TextDrawableItem(launcherContext: LauncherContext, viewType: Int, id: Long, private val text: CharSequence, private val drawable: Drawable) :
    TileItem(launcherContext, viewType, id) {

    /**
     * Uses CharSequence equals, so a sequence of a different type with the same characters may
     * still count as changed.
     */
    private fun isTextChanged(data: TileAdapter.TextIconHolder) = text != data.textView().text

    private fun applyText(data: TileAdapter.TextIconHolder) {
        with(data) {
            with(textView()) {
                text = this@TextDrawableItem.text
            }
        }
    }

    private fun isDrawableChanged(data: TileAdapter.TextIconHolder) = drawable != data.iconView().drawable

    private fun applyDrawable(data: TileAdapter.TextIconHolder) {
        with(data) {
            with(iconView()) {
                setImageDrawable(this@TextDrawableItem.drawable)
            }
        }
    }

    override fun bind(data: TileAdapter.TileHolder) {
        // A holder of any other type fails with IllegalArgumentException.
        require(data is TileAdapter.TextIconHolder) { "Failed requirement for $data" }

        if (isTextChanged(data)) applyText(data)
        if (isDrawableChanged(data)) applyDrawable(data)
    }

    override fun isSameAs(other: TileItem): Boolean {
        if (!super.isSameAs(other)) return false
        if (other !is TextDrawableItem) return false

        // Uses equals on both fields, so a different drawable instance makes the items differ.
        return (text == other.text && drawable == other.drawable)
    }
}
