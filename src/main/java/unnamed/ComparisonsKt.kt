/*
 * Comparison helpers: a nulls-first comparison and a typed natural-order comparator.
 */
package unnamed

fun <T: Comparable<*>> nullsFirstCompare(a: T?, b: T?): Int {
    // Identity is checked first, so two nulls give 0.
    if(a === b) {
        return 0
    } else if(a == null) {
        return -1
    } else if(b == null) {
        return 1
    }
    return (a as Comparable<Any?>).compareTo(b)
}

@Suppress("UNCHECKED_CAST", "NewApi")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> =
    kotlin.comparisons.naturalOrder<T>()
