package unnamed

/**
 * Adds an index() accessor; nothing here constrains its range.
 */
interface IndexedFunction<R> : kotlin.DIA3RYF34eeMsUFrAcF<R> {
    fun index(): Int
}
