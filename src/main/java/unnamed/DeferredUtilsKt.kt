package unnamed

/**
 * Does nothing.
 */
fun rSZ201RvwpCLvHiVfKT3XgV0<*>.consume() {}

fun rSZ201RvwpCLvHiVfKT3XgV0<*>.release() {}

/**
 * Returns the same receiver; nothing is wrapped.
 */
fun <T> rSZ201RvwpCLvHiVfKT3XgV0<T>.asDeferred(): rSZ201RvwpCLvHiVfKT3XgV0<T> = this
