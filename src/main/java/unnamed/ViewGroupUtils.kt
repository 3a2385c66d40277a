/*
 * Adds a child lookup that throws instead of returning null.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChildOrThrow(index: Int): View =
	getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
