/*
 * Builds a dialog that lists every entry of the given custom icons in a four-column grid of image
 * cells. The constructor flattens the icons into one entry list, and the inner adapter reads that
 * list by position. Binding asks each entry for its drawable through the target. A tap loads the
 * drawable again, dismisses the dialog and hands the drawable to the target. The dialog uses the
 * touch controller's activity as its context when there is one, and the core context otherwise.
 */
package unnamed

import android.app.Dialog
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.CustomIcon
import dralalio.launcher.icon.IconInfo

/**
 * The dialog that shows every custom icon of the package in a grid. Tapping one gives it to the
 * target and closes the dialog.
 */
class CustomIconPicker(
        core: LauncherContext,
        @Suppress("UNUSED_PARAMETER") iconInfo: IconInfo,
        item: FeedItem,
        icons: List<CustomIcon>,
        private val target: IconTarget
) : Dialog(core.touchController.activity ?: core.context) {

    /**
     * Built once at construction, in icon order and then entry order; the adapter's count and
     * positions both index this list.
     */
    private val entries = icons.flatMap { it.entries }

    init {
        setTitle(item.name)
        val grid = RecyclerView(context)
        grid.layoutManager = GridLayoutManager(context, COLUMNS)
        grid.adapter = IconAdapter()
        setContentView(grid)
    }

    private inner class IconAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cell height in pixels is 56 dp times the density, e.g. 56 × 2.0 = 112 px; the width
            // fills the grid column.
            val size = (ICON_SIZE_DP * parent.resources.displayMetrics.density).toInt()
            val view = ImageView(parent.context)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val view = holder.itemView as ImageView
            view.setImageDrawable(entry.loadDrawable(target))
            view.contentDescription = entry.name
            view.setOnClickListener {
                // The drawable is loaded again on tap; when that yields null, the tap does nothing
                // and the dialog stays open.
                entry.loadDrawable(target)?.let {
                    dismiss()
                    target.setIcon(it)
                }
            }
        }
    }

    companion object {
        private const val COLUMNS = 4
        private const val ICON_SIZE_DP = 56
    }
}
