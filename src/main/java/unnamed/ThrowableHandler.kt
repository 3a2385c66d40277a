/*
 * Declares one abstract operation; each subclass decides how the main and suppressed throwables
 * are linked.
 */
package unnamed

/**
 * Attaches a suppressed throwable to the main one, in the way the platform supports.
 */
internal abstract class ThrowableHandler {
    abstract fun addSuppressed(main: Throwable, suppressed: Throwable)
}
