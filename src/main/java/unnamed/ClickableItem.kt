/*
 * Lets a row handle its own click; the view passed in may be null.
 */
package unnamed

import android.view.View

/**
 * A row with its own click action.
 */
interface ClickableItem {
    fun onClick(view: View?)
}
