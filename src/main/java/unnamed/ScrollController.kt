/*
 * Wires a RecyclerView to the launcher's tile adapter and item touch helper, and links a separate
 * scrollbar handle to the list in both directions. A layout manager subclass checks the locked
 * flag before each vertical scroll. A scroll listener recomputes the handle's offset. Touching the
 * handle maps its vertical position in the scrollbar view to an adapter position. Each scroll
 * listener added through attach is recorded, so release can remove it along with the touch helper
 * and the adapter.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView

/**
 * Joins the home list's RecyclerView to the launcher's tiles: it shows the tile adapter, moves the
 * scrollbar handle with the list and the list with the dragged handle, and can lock scrolling.
 */
@SuppressLint("ClickableViewAccessibility")
class ScrollController(
    private val launcher: LauncherContext,
    private val recyclerView: RecyclerView,
    private val scrollView: ScrollbarView,
    private val scrollbarHandle: ScrollbarHandle
) {
    val listController: HsiListController = launcher.listController

    private var locked = false

    /**
     * Kept only so release can remove every listener this controller added.
     */
    private val scrollListeners = ArrayList<RecyclerView.OnScrollListener>()

    private val touchHelper = ItemTouchHelper(listController.dragCallback)

    private val handleMover = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = moveHandle()
    }

    init {
        recyclerView.layoutManager = object : LinearLayoutManager(recyclerView.context) {
            // Checked on each scroll attempt, so setLocked takes effect without replacing the
            // layout manager.
            override fun canScrollVertically() = !locked && super.canScrollVertically()
        }
        recyclerView.adapter = launcher.tileAdapter
        touchHelper.attachToRecyclerView(recyclerView)
        // Shared with the adapter so rows can start drags themselves.
        launcher.tileAdapter.touchHelper = touchHelper
        attach(handleMover)
        scrollbarHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    val count = launcher.tileAdapter.itemCount
                    // Skipped for an empty list or an unmeasured scrollbar view, which avoids
                    // dividing by zero.
                    if (count > 0 && scrollView.height > 0) {
                        val origin = IntArray(2)
                        scrollView.getLocationOnScreen(origin)
                        // Fraction of the way down the scrollbar view, clamped to 0..1; e.g. 50
                        // rows and a touch 40% down scroll to (49 × 0.4) truncated, which is 19.
                        val fraction = ((event.rawY - origin[1]) / scrollView.height).coerceIn(0f, 1f)
                        recyclerView.scrollToPosition(((count - 1) * fraction).toInt())
                    }
                    // Down and move are consumed, so the rest of the gesture keeps arriving; other
                    // actions return false.
                    true
                }
                else -> false
            }
        }
    }

    /** Puts the handle at the list's scroll fraction. */
    private fun moveHandle() {
        // range is the total content minus the visible part, e.g. an offset of 300 in a range of
        // 1200 puts the handle a quarter of the way down.
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        val fraction = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
        // The track is the scrollbar height minus the handle height, kept at zero or more.
        scrollbarHandle.translationY = fraction * (scrollView.height - scrollbarHandle.height).coerceAtLeast(0)
    }

    fun attach(listener: RecyclerView.OnScrollListener) {
        scrollListeners.add(listener)
        recyclerView.addOnScrollListener(listener)
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        // stopScroll also ends any scroll that is already running when the lock is set.
        if (locked) recyclerView.stopScroll()
    }

    fun setAllowRotation(allowed: Boolean) = launcher.touchController.setAllowRotation(allowed)

    /** Back to the top of the list. */
    fun reset() {
        recyclerView.scrollToPosition(0)
        scrollbarHandle.translationY = 0f
    }

    fun release() {
        for (listener in scrollListeners) recyclerView.removeOnScrollListener(listener)
        scrollListeners.clear()
        touchHelper.attachToRecyclerView(null)
        // The adapter's reference is cleared only if it still points to this helper, so a helper
        // set by a newer controller stays in place.
        if (launcher.tileAdapter.touchHelper === touchHelper) launcher.tileAdapter.touchHelper = null
        recyclerView.adapter = null
    }
}
