/*
 * Deferred extensions: consume and release do nothing; asDeferred returns the receiver.
 */
package unnamed

fun kotlinx.coroutines.Deferred<*>.consume() {}

fun kotlinx.coroutines.Deferred<*>.release() {}

fun <T> kotlinx.coroutines.Deferred<T>.asDeferred(): kotlinx.coroutines.Deferred<T> = this
