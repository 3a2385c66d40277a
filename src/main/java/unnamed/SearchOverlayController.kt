/*
 * Owns a centered text view that is added to the given root at construction and spans the root's
 * width, and keeps it shown only while three inputs agree. Each setter stores its input and
 * recomputes visibility, so the calls may come in any order. release takes the view out of the
 * root again.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * The message line laid over the home screen while a search session is active. It shows only when
 * active, not suppressed and holding a message.
 */
class SearchOverlayController(private val launcher: LauncherContext, private val root: ViewGroup) {

    /**
     * Starts gone, so nothing shows until switchState, a message and no suppression all line up.
     */
    private val messageView = TextView(root.context).apply {
        id = R.id.search_overlay
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(root.context, R.color.on_background_dark))
        setBackgroundColor(ContextCompat.getColor(root.context, R.color.scrim))
        visibility = View.GONE
    }

    private var suppressed = false
    private var active = false

    init {
        root.addView(messageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setSuppressed(suppressed: Boolean) {
        this.suppressed = suppressed
        update()
    }

    fun switchState(active: Boolean) {
        this.active = active
        update()
    }

    fun showMessage(message: CharSequence) {
        messageView.text = message
        update()
    }

    fun release() {
        root.removeView(messageView)
    }

    private fun update() {
        // An empty message hides the line even while active, so showMessage with empty text acts
        // as a clear.
        messageView.visibility = if (active && !suppressed && messageView.text.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
