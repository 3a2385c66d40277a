/*
 * Extension that defers to ViewUtils.isVisible for this view.
 */
package unnamed

import android.view.View

fun View.isViewVisible(): Boolean = ViewUtils.isVisible(this)
