/*
 * Internal singleton exposing in-place list reversal as a Java static.
 */
package unnamed

import java.util.Collections

internal object ListUtils : ListUtilsBase() {
    @JvmStatic
    fun <T> reverse(list: MutableList<T>) {
        Collections.reverse(list)
    }
}
