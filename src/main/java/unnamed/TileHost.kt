/*
 * Lets a tile hand its views to its host, which wires their long presses for dragging and their
 * clicks to the bound item.
 */
package unnamed

import android.view.View

/**
 * Where a tile's views report touches and clicks.
 */
interface TileHost {
    fun addTouchTarget(holder: TileViews.TileHolder, view: View)
    fun addClickTarget(holder: TileViews.TileHolder, view: View)
}
