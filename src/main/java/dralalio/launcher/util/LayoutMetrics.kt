/*
 * Converts the container height, window insets, theme attributes and dimension resources into
 * pixel positions for the launcher layout: top and favorites paddings, bubble placement, vertical
 * offsets, scrollbar sections and widget heights. updateHeight recomputes the derived paddings
 * from a new height and then passes this object to every registered OnLayoutChangedListener. The
 * favorites padding is kept in the settings preferences as a fraction of its default value. That
 * fraction is applied on each height update and written back by saveFavoritesTopPaddingPercentage.
 * setWindowInsets has to run before anything reads the system inset properties.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.graphics.Point
import android.view.WindowInsets
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlin.math.roundToInt

class LayoutMetrics(
    private val settings: LauncherContext.LauncherSettings
) {

    private val context = settings.context

    companion object MetricsHelper {

        fun getScaledDensity(context: Context): Float {
            return context.resources.displayMetrics.scaledDensity
        }

        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

    }

    /**
     * Pixels per dp, used to turn the dp constants 80 and 500 below into pixels.
     */
    val density: Float = MetricsHelper.getDensity(context)

    init {
        // The result is not used.
        MetricsHelper.getScaledDensity(context)
    }

    /**
     * Stays null until setWindowInsets runs; the inset getters use !!, so reading them earlier
     * throws.
     */
    private var windowInsets: WindowInsets? = null

    var containerHeight: Int = 0
        private set

    var actionBarHeight = 0
        private set

    var topPadding = 0
        private set
    private var favoritesTopPadding = 0
    private var bottomOffset = 0
    private var bottomPadding = 0
    var workspaceTop = 0
    private val toolbarMarginVertical = context.resources.getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical)

    private val listeners = ArrayList<OnLayoutChangedListener>()

    // Widget height in virtual cells, set by a command; 0 keeps the measured height.
    private var sizeOverride = 0

    /**
     * Height left below the toolbar, read only by computeClampedHeight.
     */
    private val availableHeight: Int
        get() = containerHeight - actionBarHeight

    val height: Int
        get() = containerHeight

    val systemBottomInset: Int
        get() = windowInsets!!.systemWindowInsetBottom

    val systemTopInset: Int
        get() = windowInsets!!.systemWindowInsetTop

    private fun computeActionBarHeight(): Int {
        // Reads the theme's actionBarSize and yields 0 if it is unset; the TypedArray is recycled
        // once the value is read.
        val tv = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val styleHeight = tv.getDimension(0, 0f).toInt()
        tv.recycle()
        return styleHeight
    }

    private fun getBottomPadding(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.bottom_padding)
    }

    private fun notifyListeners() {
        // Iterates over a copy, so a listener can add or remove listeners from inside its
        // callback.
        for (l in ArrayList(listeners)) {
            l.onLayoutChanged(this)
        }
    }

    private fun computeTopPadding(): Int {
        val contentHeight = 500 * density
        // Example with density 2 and height 2000: content is 1000, so (2000 - 1000 + 400) / 2 =
        // 700. With height 1000 the result is 100, which is raised to the toolbar height if that
        // is larger.
        return ((containerHeight - contentHeight + containerHeight * 0.2f) / 2f).roundToInt().coerceAtLeast(actionBarHeight)
    }

    fun computeFavoritesTopPadding(): Int {
        val min = context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_min)
        val max = context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_max)
        if (max < min) {
            throw ArithmeticException("max ($max) < min ($min)")
        }
        // Clamps topPadding into the resource range and throws if the resources define max below
        // min.
        return Math.max(min, Math.min(topPadding, max))
    }

    /**
     * Order matters: computeTopPadding uses actionBarHeight as its floor, and the favorites
     * default reads topPadding.
     */
    fun updateHeight(height: Int) {
        containerHeight = height
        actionBarHeight = computeActionBarHeight()
        topPadding = computeTopPadding()
        bottomPadding = getBottomPadding()

        val favTopPaddingPercenage = settings.preferences.getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1f)
        // Scales the default by the stored fraction (1 keeps the default), then clamps to the
        // custom range. For example, a default of 300 and a fraction of 0.5 give 150 before
        // clamping.
        favoritesTopPadding = clampCustomTopPadding((computeFavoritesTopPadding() * favTopPaddingPercenage).roundToInt())

        notifyListeners()
    }

    /**
     * Centers the bubble on y and keeps it below the toolbar and the top padding. The bottom limit
     * is checked last, so it wins a conflict, except that the result never goes above minY.
     * Example: top inset 50, toolbar 100, padding 200, y 200, bubble 100: 150 is below minTop 250,
     * so the result becomes min(250, 200) = 200.
     */
    fun computeVerticalPosition(y: Int, bubbleHeight: Int): Int {
        val minY = systemTopInset + actionBarHeight
        val maxY = systemTopInset + (containerHeight - systemBottomInset) -
                bottomOffset
        val minTop = (systemTopInset + topPadding).coerceAtLeast(minY)
        var adjustedY = y - (bubbleHeight / 2f).toInt()
        if (adjustedY < minTop) {
            adjustedY = minTop.coerceAtMost(y)
                    .coerceAtLeast(minY)
        }
        if (adjustedY + bubbleHeight > maxY) {
            adjustedY = (maxY - bubbleHeight).coerceAtLeast(minY)
        }
        return adjustedY
    }

    fun computeVerticalOffset(currentOffset: Int, parentHeight: Int,
                                heightToComputeFor: Int): Int {
        // Centers the item between the padded top and the bottom padding.
        val normalCenterY = (containerHeight - bottomPadding - heightToComputeFor + paddedTopPadding) / 2
        val temp = currentOffset.coerceAtLeast(normalCenterY)
        // If the centered item would spill past the parent, it aligns the item to the parent's
        // bottom instead, unless currentOffset is already lower.
        return if (temp + heightToComputeFor > parentHeight) {
            currentOffset.coerceAtLeast(parentHeight - heightToComputeFor)
        } else temp
    }

    fun computeScrollbarSection(index: Int): Int {
        val minY = (containerHeight / 2f).toInt()
        val maxY = containerHeight - actionBarHeight
        // Section index times the section size, clamped between half the height and the height
        // minus the toolbar.
        val scrollbarY = (index * context.resources.getDimension(R.dimen.scrollbar_section_size)).toInt()
        if (maxY < minY) {
            throw ArithmeticException("max ($maxY) < min ($minY)")
        }
        return Math.max(minY, Math.min(scrollbarY, maxY))
    }

    fun setFavoritesTopPadding(draggedTopPadding: Int) {
        favoritesTopPadding = draggedTopPadding
    }

    fun getFavoritesTopPadding(): Int {
        return favoritesTopPadding
    }

    fun computeClampedHeight(): Int {
        // Clamps the space below the toolbar to the range 80 dp to 500 dp.
        return Math.max((80 * density).toInt(),
                Math.min((500 * density).toInt(), availableHeight))
    }

    fun getMinWidgetSize(widgetInfo: AppWidgetProviderInfo): Point {
        return Point(
                (widgetInfo.minWidth * density).toInt(),
                (widgetInfo.minHeight * density).toInt()
        )
    }

    fun getWidgetPaddingTotal(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.widget_padding) * 2
    }

    fun clampWidgetHeight(height: Int): Int {
        val cellHeight = context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height)
        // A positive override returns that many cells and ignores the measured height.
        if (sizeOverride > 0) return cellHeight * sizeOverride
        // A widget taller than one cell gets at least two cells; otherwise it gets at least the
        // initial minimum height.
        return if (height > cellHeight) {
            height.coerceAtLeast(cellHeight * 2)
        } else {
            height.coerceAtLeast(context.resources.getDimensionPixelSize(R.dimen.widget_min_initial_height))
        }
    }

    fun setWindowInsets(insets: WindowInsets): Boolean {
        windowInsets = insets
        return true
    }

    /**
     * Top padding plus 10 percent, truncated, so 700 gives 770.
     */
    val paddedTopPadding: Int
        get() = (topPadding * 1.1f).toInt()

    fun addListener(onLayoutChangedListener: OnLayoutChangedListener, notify: Boolean) {
        listeners.add(onLayoutChangedListener)
        if (notify) onLayoutChangedListener.onLayoutChanged(this)
    }

    /** Adds a listener that gets the current values at once. */
    fun add(onLayoutChangedListener: OnLayoutChangedListener) = addListener(onLayoutChangedListener, true)

    fun setSizeOverride(rows: Int) {
        sizeOverride = rows
    }

    fun notifyChanged() = notifyListeners()

    fun removeListener(onLayoutChangedListener: OnLayoutChangedListener) {
        listeners.remove(onLayoutChangedListener)
    }

    fun saveFavoritesTopPaddingPercentage() {
        // Stores the current padding as a ratio of its default, so the choice scales with later
        // heights in updateHeight.
        val favTopPaddingPercenage = favoritesTopPadding.toFloat() / computeFavoritesTopPadding()
        settings.preferences.edit().putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", favTopPaddingPercenage).apply()
    }

    fun getToolbarMarginVertical(): Int {
        return toolbarMarginVertical
    }

    fun clampCustomTopPadding(favoritesY: Int): Int {
        val min = context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min)
        val max = context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_max)
        if (max < min) {
            throw ArithmeticException("max ($max) < min ($min)")
        }
        return Math.max(min, Math.min(favoritesY, max))
    }

    fun getToolbarHeight(): Int {
        return actionBarHeight
    }

    fun getToolbarHeightWithPadding(): Int {
        // Reads the theme again instead of using the cached actionBarHeight, so it works before
        // updateHeight has run.
        return computeActionBarHeight() + context.resources.getDimension(R.dimen.toolbar_padding_size).toInt()
    }

    interface OnLayoutChangedListener {
        fun onLayoutChanged(layoutMetrics: LayoutMetrics)
    }
}
