/*
 * A SearchView that recolours its internal AppCompat views on demand: text and icons take the
 * foreground colour, and the search plate's background is tinted with the accent colour.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat

/**
 * The toolbar's search field, coloured after the wallpaper.
 */
class CustomSearchView(context: Context, attrs: AttributeSet?) : SearchView(context, attrs) {

    fun setColors(accentColor: Int, foregroundColor: Int) {
        // Each internal view is looked up by AppCompat's id and skipped when missing, so the call
        // does not fail on a layout without it.
        findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.run {
            setTextColor(foregroundColor)
            // Alpha 0x80 makes the hint the foreground colour at about half opacity.
            setHintTextColor(ColorUtils.setAlphaComponent(foregroundColor, 0x80))
        }
        for (id in intArrayOf(androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn,
                androidx.appcompat.R.id.search_mag_icon)) {
            findViewById<ImageView>(id)?.imageTintList = ColorStateList.valueOf(foregroundColor)
        }
        findViewById<android.view.View>(androidx.appcompat.R.id.search_plate)?.let {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(accentColor))
        }
    }
}
