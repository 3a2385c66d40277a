package unnamed

/**
 * Attaches a suppressed throwable to the main one using the platform Throwable.addSuppressed.
 */
internal open class SuppressedThrowableHandler : ThrowableHandler() {
    override fun addSuppressed(main: Throwable, suppressed: Throwable) {
        (main as java.lang.Throwable).addSuppressed(suppressed)
    }
}
