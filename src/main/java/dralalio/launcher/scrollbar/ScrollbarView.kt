package dralalio.launcher.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds the home list; the home screen clips it below the toolbar.
 */
class ScrollbarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
