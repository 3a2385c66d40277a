/*
 * Single-method fun interface, so a lambda can stand in for it.
 */
package unnamed

/**
 * Work the home screen keeps until it can run it.
 */
fun interface PendingAction {
    fun run()
}
