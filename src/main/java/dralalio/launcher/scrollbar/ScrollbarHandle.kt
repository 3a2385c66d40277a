package dralalio.launcher.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The alphabet scrollbar's drag handle, driven by the ScrollController.
 */
class ScrollbarHandle(context: Context, attrs: AttributeSet?) : View(context, attrs)
