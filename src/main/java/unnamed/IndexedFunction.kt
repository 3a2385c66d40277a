/*
 * Function type that also reports an integer position through index().
 */
package unnamed

interface IndexedFunction<R> : kotlin.Function<R> {
    fun index(): Int
}
